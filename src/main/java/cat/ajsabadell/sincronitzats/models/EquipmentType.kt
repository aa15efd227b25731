/*
 * Each constant holds the string kept in Equipment's type field.
 */
package cat.ajsabadell.sincronitzats.models

enum class EquipmentType(val value: String) {
    UNKNOWN("unknown"),
    EQUIPMENT("equipment"),
    ENTITY("entity"),
}
