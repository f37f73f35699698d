// Stand-in for the app's string cipher: it decodes nothing and returns the number as text.
package crypto

object StringCipher {
    fun decode(id: Long) = id.toString()
}
