/*
 * Holds fixed app settings: the shared preferences file name, remote data source addresses,
 * category image addresses and the cultural agenda lookup tables. CulturalAgenda maps each
 * category or equipment key to a position used for ordering and a set of numeric ids.
 * Images.categories uses the same eight category keys as CulturalAgenda.categories. UserController
 * builds its default topic list from these keys and positions.
 */
package cat.ajsabadell.sincronitzats.helpers

object Constants {

    object App {
        /**
         * Name of the private preferences file that UserController reads and writes; changing it
         * would leave every stored setting behind.
         */
        const val sharedPreferences = "cat.ajsabadell.sincronitzats.prefs"
    }

    object Sources {
        /**
         * Kept as text in 24-hour HH:mm form and not parsed here.
         */
        const val culturalAgendaUpdateHour = "01:00" // HH:mm
        // The four URLs are settable so that a run can point the app at another server.
        var activitiesUrlPath = "https://ca.city.example/fitxes/dadesobertes/json/agendacultural.json"
        var culturalEquipmentsUrlPath = "https://ca.city.example/fitxes/dadesobertes/json/Equipamentsculturals.json"
        var culturalEntitiesUrlPath = "https://ca.city.example/fitxes/dadesobertes/json/Entitatsculturals.json"
        /**
         * This is an RSS feed address, unlike the three JSON sources above.
         */
        var featuredFeed = "https://www.city.example/index.php?option=com_iasfeed&view=rss&idCat=618&lang=ca-ES&format=feed"
    }

    /**
     * The keys match those of CulturalAgenda.categories one to one; equipments have no images
     * here.
     */
    object Images {
        val categories = mapOf(
            "performing_arts" to "https://www.city.example/images/Cultura/APPCultura/arts.png",
            "music" to "https://www.city.example/images/Cultura/APPCultura/musica.png",
            "cine_and_image" to "https://www.city.example/images/Cultura/APPCultura/cinema.png",
            "traditions" to "https://www.city.example/images/Cultura/APPCultura/festes.png",
            "literature_and_thought" to "https://www.city.example/images/Cultura/APPCultura/literatura.png",
            "art_and_heritage" to "https://www.city.example/images/Cultura/APPCultura/patrimoni.png",
            "science_and_technology" to "https://www.city.example/images/Cultura/APPCultura/ciencia.png",
            "family" to "https://www.city.example/images/Cultura/APPCultura/familiar.png"
        )
    }

    /**
     * In each Pair, first is the sort position and second is the ids belonging to that key.
     * Positions only set relative order, so a gap such as 6 followed by 8 leaves the order
     * unchanged.
     */
    object CulturalAgenda {

        // key to (position, ids)
        val categories = mapOf(
            "performing_arts" to Pair(0, intArrayOf(40600, 40601, 40602, 40603, 40604)),
            "music" to Pair(1, intArrayOf(40610, 40611, 40612, 40613, 40614, 40615, 40616, 40617)),
            "cine_and_image" to Pair(2, intArrayOf(40620, 40621, 40622)),
            "traditions" to Pair(3, intArrayOf(40630, 40631, 40632, 40634)),
            "literature_and_thought" to Pair(4, intArrayOf(40645)),
            "art_and_heritage" to Pair(5, intArrayOf(40650, 40651, 40652, 40653, 40654, 40655, 40656, 40657)),
            "science_and_technology" to Pair(6, intArrayOf(40660)),
            "family" to Pair(8, intArrayOf(4090))
        )

        /**
         * Uses the same key to (position, ids) shape as categories. One key can group several ids;
         * for example, biblioteques has seven. Positions jump from 18 to 20.
         */
        val equipments = mapOf(
            "teatre_principal" to Pair(0, intArrayOf(6396)),
            "la_farandula" to Pair(1, intArrayOf(178)),
            "estruch" to Pair(2, intArrayOf(23095, 25652, 26460, 26605, 26606, 26612, 1463)),
            "lasala" to Pair(3, intArrayOf(1938)),
            "arxiu_historic_de_sabadell" to Pair(4, intArrayOf(1356)),
            "biblioteques" to Pair(5, intArrayOf(22601, 25376, 25555, 25550, 23102, 24639, 23130)),
            "museus" to Pair(6, intArrayOf(135, 22431, 136, 22456, 22569, 1190, 1144)),
            "casal_pere_quart" to Pair(7, intArrayOf(137)),
            "centres_civics" to Pair(8, intArrayOf(8028, 25735, 7984, 2923, 9314, 4258, 5202, 20744, 828, 22880, 20864, 26214)),
            "teatre_sanc_vicenc" to Pair(9, intArrayOf(1636, 5735)),
            "el_ciervo_teatre" to Pair(10, intArrayOf(1382)),
            "teatre_del_sol" to Pair(11, intArrayOf(262)),
            "la_bascula" to Pair(12, intArrayOf(26512)),
            "l_alternativa_teatre" to Pair(13, intArrayOf(26126)),
            "l_agora_sant_oleguer" to Pair(14, intArrayOf(20746)),
            "teatre_arlequi" to Pair(15, intArrayOf(25920)),
            "la_quartera" to Pair(16, intArrayOf(27037)),
            "songui_kune" to Pair(17, intArrayOf(26873)),
            "cavaurpi" to Pair(18, intArrayOf(26292)),
            "espai_cultura" to Pair(20, intArrayOf(1669, 6339, 20089, 24434, 26104, 27033)),
            "espai_foc_cal_ventura" to Pair(21, intArrayOf(20656)),
            "academia_belles_arts" to Pair(22, intArrayOf(20068))
        )
    }
}
