/*
 * Shows server names in a ListView. On view creation it fills the list from the SQLite repository,
 * and the refresh button launches UpdateServersCoroutine with this fragment as its argument.
 */
package app.fragments

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.callvpn.ultimatefreevpn.vpn.R
import com.callvpn.ultimatefreevpn.vpn.data.ServersRepository
import com.callvpn.ultimatefreevpn.vpn.data.models.Server
import kotlinx.coroutines.launch
import screens.Screen

class ServersFragment : Fragment(R.layout.servers), Screen {

    override val fragmentTag = "ServersFragment"

    /**
     * Lazy, because requireContext works only once the fragment is attached.
     */
    val serversRepository by lazy { ServersRepository(requireContext()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().setTitle(getTitleRes())
        showServers(serversRepository.getAll())
        view.findViewById<View>(R.id.refresh)!!.setOnClickListener {
            // The view lifecycle scope cancels this coroutine when the fragment's view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launch { UpdateServersCoroutine(this@ServersFragment)() }
        }
    }

    /**
     * Sets a new adapter on each call. Rows show only names, in list order, and an empty list
     * leaves the view empty.
     */
    fun showServers(list: List<Server>) {
        requireView().findViewById<ListView>(R.id.servers)!!.adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, list.map { it.name })
    }

    override fun getTitleRes() = R.string.servers
}
