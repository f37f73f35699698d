/*
 * Contract for fragments shown as screens: a tag and a title string resource.
 */
package screens

interface Screen {
    val fragmentTag: String

    fun getTitleRes(): Int
}
