/*
 * Receives user actions on an activity: opening document or ticket sale URL paths, showing a
 * category, equipment or organizer (also an Equipment), and toggling a favorite.
 */
package cat.ajsabadell.sincronitzats.views

import cat.ajsabadell.sincronitzats.models.Activity
import cat.ajsabadell.sincronitzats.models.Category
import cat.ajsabadell.sincronitzats.models.Equipment

interface ActivityDelegate {
    fun openDocumentUrlPath(urlPath: String)
    fun openTicketSalesUrlPath(urlPath: String)
    fun showCategory(category: Category)
    fun showEquipment(equipment: Equipment)
    fun showOrganizer(organizer: Equipment)
    fun toggleFavorite(activity: Activity)
}
