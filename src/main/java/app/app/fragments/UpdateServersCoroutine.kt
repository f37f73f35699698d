/*
 * Loads the server list from the API, replaces the rows in the owner's repository with it, shows
 * it and caches it, and catches and logs any exception instead of rethrowing.
 */
package app.fragments

import api.ApiClient
import cache.ServerListCache
import logging.Logger

internal class UpdateServersCoroutine(private val owner: ServersFragment) {

    suspend operator fun invoke() {
        Logger.debug("Call from refresh.onClick->viewLifecycleOwner")
        try {
            val response = ApiClient.getService(owner.requireContext()).getServers()
            val list = response.body()
            // A failed status or an empty body throws before deleteAll, so stored servers, display
            // and cache stay unchanged.
            if (!response.isSuccessful || list == null) {
                throw Exception("Error while loading servers list")
            }

            Logger.debug("Updating servers in database. Size = " + list.size)
            owner.serversRepository.deleteAll()
            owner.serversRepository.insertAll(list)
            owner.showServers(list)
            ServerListCache.store(owner.requireContext(), list)
        } catch (e: Exception) {
            Logger.error(e, "updateServers error")
        }
    }

}
