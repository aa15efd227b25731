/*
 * Lets the home header report which of its two tabs, all or my agenda, was picked.
 */
package cat.ajsabadell.sincronitzats.views

interface HomeDelegate {

    fun showAll()

    fun showMyAgenda()
}
