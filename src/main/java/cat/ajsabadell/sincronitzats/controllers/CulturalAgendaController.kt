/*
 * Keeps a local Realm copy of a cultural agenda and a featured RSS feed, and answers queries over
 * that copy. A refresh runs as a chain. updateCulturalAgendaIfNeeded compares a modification stamp
 * first, then updateActivities merges activities with their categories, organizers and documents,
 * then updateEquipments and updateEntities follow in turn, and any failure ends the chain. Callers
 * that ask while a refresh is running are queued, and all of them receive the same result on the
 * main looper: null on success or an error string. Featured items use the same queue pattern, and
 * timestamps kept in shared preferences decide when each refresh is due.
 */
package cat.ajsabadell.sincronitzats.controllers

import android.content.Context
import android.os.Handler
import cat.ajsabadell.sincronitzats.R
import cat.ajsabadell.sincronitzats.helpers.CompletionCallback
import cat.ajsabadell.sincronitzats.helpers.Constants
import cat.ajsabadell.sincronitzats.helpers.extensions.fromString
import cat.ajsabadell.sincronitzats.helpers.extensions.removeTime
import cat.ajsabadell.sincronitzats.helpers.extensions.string
import cat.ajsabadell.sincronitzats.helpers.extensions.toString
import cat.ajsabadell.sincronitzats.models.Activity
import cat.ajsabadell.sincronitzats.models.Category
import cat.ajsabadell.sincronitzats.models.Document
import cat.ajsabadell.sincronitzats.models.Equipment
import cat.ajsabadell.sincronitzats.models.EquipmentType
import cat.ajsabadell.sincronitzats.models.FeedItem
import com.prof.rssparser.Parser
import io.realm.Realm
import io.realm.Sort
import io.realm.kotlin.oneOf
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * A singleton whose coroutine scope is a MainScope, so it runs on the main dispatcher. The flags
 * and callback lists below are shared by every caller of the object.
 */
object CulturalAgendaController : CoroutineScope by MainScope() {

    /**
     * Set by the first updateActivities call and cleared only when the chain posts its result.
     * While it is set, further calls only add their callback to the list below.
     */
    private var updatingCulturalAgenda = false
    /**
     * Callbacks waiting for the current agenda refresh. When the refresh ends, each one receives
     * the same argument (null or an error message), and then the list is cleared.
     */
    private val culturalAgendaCompletionDelegates = ArrayList<CompletionCallback>()

    /**
     * Set by the first loadFeatured call and cleared when its result is posted. While it is set,
     * callers only queue their callback.
     */
    private var updatingFeatured = false
    /**
     * Callbacks waiting for the current featured load. All of them are answered together and then
     * cleared.
     */
    private val featuredCompletionDelegates = ArrayList<CompletionCallback>()

    /**
     * Returns a random UUID string kept in shared preferences. The value stays the same for an
     * hour and is replaced on the first call after that. With no stored date, savedDate is 0, so
     * the very first call always writes a new seed.
     */
    fun genericImageSeed(context: Context): String {
        val savedDate = context.getSharedPreferences(Constants.App.sharedPreferences, Context.MODE_PRIVATE).getLong("genericImageSeedDate", 0)
        // The seed is regenerated at most once per hour
        if (Date().time - savedDate > 60 * 60 * 1000) {
            val edit = context.getSharedPreferences(Constants.App.sharedPreferences, Context.MODE_PRIVATE).edit()
            edit.putString("genericImageSeed", UUID.randomUUID().toString())
            edit.putLong("genericImageSeedDate", Date().time)
            edit.apply()
        }
        // apply() updates the in-memory preferences at once, so this read sees the seed just
        // written. The UUID fallbacks only cover a missing or null entry.
        return context.getSharedPreferences(Constants.App.sharedPreferences, Context.MODE_PRIVATE).getString("genericImageSeed", UUID.randomUUID().toString()) ?: UUID.randomUUID().toString()
    }

    /**
     * Realm only allows a managed object to change inside a write transaction, so the flip is
     * wrapped in one. The activity must belong to the default Realm for the change to be stored.
     */
    fun toggleFavorite(activity: Activity) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        activity.favorite = !activity.favorite
        realm.commitTransaction()
    }

    /**
     * Finds upcoming activities, other than the given one, that fall in a related category group
     * or share its equipment. Results are sorted by start date, then by title.
     */
    fun getRelated(activity: Activity): List<Activity> {
        val activities = mutableListOf<Activity>()
        val categories = mutableListOf<Int>()
        for (category in activity.categories) {
            categories.add(category.id)
        }
        val availables = mutableListOf<Int>()
        // If a group's id set shares any id with the activity's categories, every id in that group
        // becomes eligible. Example: the activity is in category 3 and a group holds {3, 7}, so
        // activities in 7 match too.
        for (item in Constants.CulturalAgenda.categories) {
            if (item.value.second.intersect(categories).isNotEmpty()) {
                availables.addAll(item.value.second.toList())
            }
        }
        val realm = Realm.getDefaultInstance()
        // Keeps only activities whose endDate is not before Date().removeTime(). When the activity
        // has no equipment, the equipment clause compares against id 0.
        val results = realm.where(Activity::class.java)
            .greaterThanOrEqualTo(Activity::endDate.name, Date().removeTime())
            .notEqualTo(Activity::id.name, activity.id)
            .beginGroup()
            .oneOf("${Activity::categories.name}.${Category::id.name}", availables.toTypedArray())
            .or()
            .equalTo("${Activity::equipment.name}.${Equipment::id.name}", activity.equipment?.id ?: 0)
            .endGroup()
            .sort(arrayOf(Activity::startDate.name, Activity::title.name), arrayOf(Sort.ASCENDING, Sort.ASCENDING))
            .findAll()
        // The results are copied into a plain list, but the items remain live Realm objects of the
        // default instance.
        for (result in results) {
            activities.add(result)
        }
        return activities
    }

    /**
     * Returns the stored activity with this id, or null. The update methods call it inside their
     * open transaction to reuse existing rows.
     */
    fun getActivity(id: Int): Activity? {
        val realm = Realm.getDefaultInstance()
        return realm.where(Activity::class.java).equalTo(Activity::id.name, id).findFirst()
    }

    /**
     * Returns the stored category with this id, or null. updateActivities uses it to reuse
     * category rows.
     */
    fun getCategory(id: Int): Category? {
        val realm = Realm.getDefaultInstance()
        return realm.where(Category::class.java).equalTo(Category::id.name, id).findFirst()
    }

    /**
     * Returns the stored equipment with this id, or null. It serves locations, organizers,
     * equipments and entities, which all share this table.
     */
    fun getEquipment(id: Int): Equipment? {
        val realm = Realm.getDefaultInstance()
        return realm.where(Equipment::class.java).equalTo(Equipment::id.name, id).findFirst()
    }

    /**
     * With onlyNext false, every stored activity is returned, past ones included. updateActivities
     * relies on this to find rows that have dropped out of the feed.
     */
    fun getActivities(onlyNext: Boolean = true): List<Activity> {
        val activities = mutableListOf<Activity>()
        val realm = Realm.getDefaultInstance()
        var query = realm.where(Activity::class.java)
        if (onlyNext) {
            query = query.greaterThanOrEqualTo(Activity::endDate.name, Date().removeTime())
        }
        val results = query.sort(arrayOf(Activity::startDate.name, Activity::title.name), arrayOf(Sort.ASCENDING, Sort.ASCENDING))
            .findAll()
        for (result in results) {
            activities.add(result)
        }
        return activities
    }

    fun getCategories(): List<Category> {
        val categories = mutableListOf<Category>()
        val realm = Realm.getDefaultInstance()
        // Categories are returned sorted by title.
        val results = realm.where(Category::class.java).sort(Category::title.name).findAll()
        for (result in results) {
            categories.add(result)
        }
        return categories
    }

    fun getEquipments(): List<Equipment> {
        val equipments = mutableListOf<Equipment>()
        val realm = Realm.getDefaultInstance()
        // Equipments and entities are returned together, sorted by name.
        val results = realm.where(Equipment::class.java).sort(Equipment::name.name).findAll()
        for (result in results) {
            equipments.add(result)
        }
        return equipments
    }

    fun getFeatured(): List<FeedItem> {
        val featured = mutableListOf<FeedItem>()
        val realm = Realm.getDefaultInstance()
        // Feed items are returned oldest first by pubDate, with ties broken by title.
        val results = realm.where(FeedItem::class.java).sort(arrayOf(FeedItem::pubDate.name, FeedItem::title.name), arrayOf(Sort.ASCENDING, Sort.ASCENDING)).findAll()
        for (result in results) {
            featured.add(result)
        }
        return featured
    }

    /**
     * Calls the activities endpoint and compares the "maxdmodi" stamp of the first activity with
     * the stored "lastUpdate". Only a newer stamp runs updateActivities. The completion always
     * receives a Pair whose first value reports success and whose second value is the refresh's
     * error string, or 0 when no refresh ran. Example: a stamp of 10:00 against a stored 09:00
     * triggers a refresh, while a stored 10:00 gives Pair(true, 0).
     */
    fun updateCulturalAgendaIfNeeded(context: Context, completion: CompletionCallback) {
        println("DEV updateCulturalAgendaIfNeeded")
        // The random seed query parameter gives every request a distinct URL.
        WebServiceController.call(Constants.Sources.activitiesUrlPath + "?seed=" + UUID.randomUUID(), completion = object : WebServiceController.Callback {
            override fun onCompletion(json: Any?, success: Boolean, status: Int) {
                val json = json as? JSONObject
                val activities = json?.optJSONObject("Agenda cultural de Sabadell")?.optJSONArray("Activitat")
                if (success && activities != null) {
                    // An empty list carries no stamp. A full refresh runs anyway, and "lastUpdate"
                    // is left unchanged.
                    if (activities.length() == 0) {
                        updateActivities(context, object : CompletionCallback {
                            override fun onCompletion(arg: Any?) {
                                completion.onCompletion(Pair(arg == null, arg))
                            }
                        })
                    } else {
                        val currentDate = Date()
                        val activity = activities.getJSONObject(0)
                        val lastDate = currentDate.fromString(activity.string("maxdmodi") ?: "", "dd/MM/yyyy HH:mm:ss")
                        // When fromString yields null, the result is Pair(false, 0) and no refresh
                        // runs.
                        if (lastDate != null) {
                            if (lastDate.time > lastUpdate(context)) {
                                updateActivities(context, object : CompletionCallback {
                                    override fun onCompletion(arg: Any?) {
                                        // The stamp is kept only once the refresh has succeeded.
                                        if (arg == null) lastUpdate(context, lastDate.time)
                                        completion.onCompletion(Pair(arg == null, arg))
                                    }
                                })
                            } else {
                                completion.onCompletion(Pair(true, 0))
                            }
                        } else {
                            completion.onCompletion(Pair(false, 0))
                        }
                    }
                } else {
                    // This branch covers a failed call, a body that is not JSON, or a body missing
                    // the "Agenda cultural de Sabadell" or "Activitat" nodes.
                    completion.onCompletion(Pair(false, 0))
                }
            }
        })
    }

    /**
     * Queues the completion and, only if no refresh is running, downloads every activity and
     * merges it into Realm. Each activity is created or updated and linked to its location
     * equipment, categories, organizers and documents. Stored activities missing from the feed are
     * then deleted. On success, control passes to updateEquipments and then updateEntities. Only
     * the last step, or a failure, clears the flag and answers the queued callbacks.
     */
    fun updateActivities(context: Context, completion: CompletionCallback) {
        println("DEV updateActivities")
        // The callback is queued before the flag check, so a call made during a running refresh
        // simply waits for that refresh's result.
        culturalAgendaCompletionDelegates.add(completion)
        if (!updatingCulturalAgenda) {
            updatingCulturalAgenda = true
            WebServiceController.call(Constants.Sources.activitiesUrlPath + "?seed=" + UUID.randomUUID(), completion = object : WebServiceController.Callback {
                override fun onCompletion(json: Any?, success: Boolean, status: Int) {
                    val json = json as? JSONObject
                    val activities = json?.optJSONObject("Agenda cultural de Sabadell")?.optJSONArray("Activitat")
                    var fault: String? = null
                    if (success && activities != null) {
                        // Holds the id of every activity found in the feed. After the commit,
                        // these ids decide which stored rows are stale.
                        val ids = ArrayList<Int>()
                        val realm = Realm.getDefaultInstance()
                        realm.beginTransaction()
                        for (i in 0 until activities.length()) {
                            val value = activities[i]
                            if (value is JSONObject) {
                                // A missing or non-numeric id becomes 0, so all such entries
                                // resolve to the same row.
                                val id = value.string("id")?.toIntOrNull() ?: 0
                                var item = getActivity(id)
                                if (item == null) {
                                    // If Activity.init returns null, the entry is skipped by the
                                    // let below and its id is not recorded.
                                    item = Activity.init(value)
                                }
                                item?.let {
                                    ids.add(it.id)
                                    it.update(value)
                                    // The location id is read from "ubicacio". If there is no
                                    // location, 0 is looked up instead.
                                    val equipmentId = value.optJSONObject("ubicacio")?.let { it.string("id")?.toIntOrNull() } ?: 0
                                    var equipment = getEquipment(equipmentId)
                                    if (equipment == null) {
                                        equipment = Equipment.init(value.optJSONObject("ubicacio"))
                                    }
                                    equipment?.update(value.optJSONObject("ubicacio"))
                                    it.equipment = equipment
                                    val categories = ArrayList<Category>()
                                    value.optJSONObject("categories")?.let { node ->
                                        node.optJSONArray("categoria")?.let { items ->
                                            for (j in 0 until items.length()) {
                                                val key = items[j] as? JSONObject
                                                if (key != null) {
                                                    // Dashes are removed before parsing, so an id such
                                                    // as "12-3" is stored as 123.
                                                    val categoryId = key.string("id")?.replace("-", "")?.toIntOrNull() ?: 0
                                                    var category = getCategory(categoryId)
                                                    if (category == null) {
                                                        category = Category.init(key)
                                                    }
                                                    category?.let {
                                                        it.update(key)
                                                        // Each category is written before it is linked, so
                                                        // the activity refers to a stored row.
                                                        realm.insertOrUpdate(it)
                                                        categories.add(it)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    it.addCategories(categories)
                                    val organizers = ArrayList<Equipment>()
                                    value.optJSONObject("mesinformacio")?.let { node ->
                                        node.optJSONArray("organitzadors")?.let { items ->
                                            for (j in 0 until items.length()) {
                                                val key = items[j] as? JSONObject
                                                if (key != null) {
                                                    val organizerId = key.string("id")?.toIntOrNull() ?: 0
                                                    // Organizers are kept in the Equipment table and
                                                    // looked up by the same id space as locations.
                                                    var organizer = getEquipment(organizerId)
                                                    if (organizer == null) {
                                                        organizer = Equipment.init(key)
                                                    }
                                                    organizer?.let {
                                                        it.update(key)
                                                        realm.insertOrUpdate(it)
                                                        organizers.add(it)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    it.addOrganizers(organizers)
                                    // Only a stored activity has a persisted document list to
                                    // clear. Documents are rebuilt from the feed on every refresh.
                                    if (it.isManaged) {
                                        it.documents.deleteAllFromRealm()
                                    }
                                    val documents = ArrayList<Document>()
                                    value.optJSONObject("mesinformacio")?.let { node ->
                                        node.optJSONArray("documents")?.let { items ->
                                            for (j in 0 until items.length()) {
                                                val key = items[j] as? JSONObject
                                                if (key != null) {
                                                    // Documents are always created anew and never looked
                                                    // up by id.
                                                    var document = Document.init(key)
                                                    document?.let {
                                                        it.update(key)
                                                        realm.insertOrUpdate(it)
                                                        documents.add(it)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    it.addDocuments(documents)
                                    // Writes the activity together with its equipment, categories,
                                    // organizers and documents into the open transaction.
                                    realm.insertOrUpdate(it)
                                }
                            }
                        }
                        // All activities from this response are committed together.
                        realm.commitTransaction()
                        // Remove the stored activities that are no longer in the feed
                        val outdatedActivities = getActivities(false)
                        val deleteActivities = mutableListOf<Activity>()
                        outdatedActivities.forEach() {
                            if (!ids.contains(it.id)) {
                                deleteActivities.add(it)
                            }
                        }
                        deleteActivities.forEach() {
                            realm.beginTransaction()
                            it.deleteFromRealm()
                            realm.commitTransaction()
                        }
                    } else {
                        // A non-empty "error" field of a JSON body is used. Otherwise the generic
                        // connection message is used.
                        fault = json?.optString("error")?.ifEmpty { null } ?: context.getString(R.string.error_connection)
                    }
                    // On failure, the queued callbacks get the message on the main thread and the
                    // chain stops. On success, nothing is reported yet and updateEquipments runs.
                    fault?.let {
                        Handler(context.mainLooper).post {
                            updatingCulturalAgenda = false
                            culturalAgendaCompletionDelegates.forEach {
                                it.onCompletion(fault)
                            }
                            culturalAgendaCompletionDelegates.clear()
                        }
                    } ?: run {
                        updateEquipments(context)
                    }
                }
            })
        }
    }

    /**
     * The second step of the chain. It upserts each cultural equipment and sets its type to
     * EQUIPMENT, which completes the location and organizer rows made by updateActivities. It
     * shares the agenda flag and callback list because it only runs after updateActivities
     * succeeds.
     */
    fun updateEquipments(context: Context) {
        WebServiceController.call(Constants.Sources.culturalEquipmentsUrlPath, completion = object : WebServiceController.Callback {
            override fun onCompletion(json: Any?, success: Boolean, status: Int) {
                val json = json as? JSONObject
                val equipments = json?.optJSONObject("Equipaments culturals")?.optJSONArray("Equipament")
                var fault: String? = null
                if (success && equipments != null) {
                    val realm = Realm.getDefaultInstance()
                    realm.beginTransaction()
                    for (i in 0 until equipments.length()) {
                        val value = equipments[i]
                        if (value is JSONObject) {
                            // As with activities, a missing or non-numeric id resolves to row 0.
                            val id = value.string("id")?.toIntOrNull() ?: 0
                            var item = getEquipment(id)
                            if (item == null) {
                                item = Equipment.init(value)
                            }
                            item?.let {
                                it.update(value)
                                it.type = EquipmentType.EQUIPMENT.value
                                realm.insertOrUpdate(it)
                            }
                        }
                    }
                    realm.commitTransaction()
                } else {
                    fault = json?.optString("error")?.ifEmpty { null } ?: context.getString(R.string.error_connection)
                }
                // A failure answers every queued caller and ends the chain. Success moves on to
                // updateEntities.
                fault?.let {
                    Handler(context.mainLooper).post {
                        updatingCulturalAgenda = false
                        culturalAgendaCompletionDelegates.forEach {
                            it.onCompletion(fault)
                        }
                        culturalAgendaCompletionDelegates.clear()
                    }
                } ?: run {
                    updateEntities(context)
                }
            }
        })
    }

    /**
     * The last step of the chain. Entities are stored in the same Equipment table with type
     * ENTITY. An id present in both lists therefore ends up with this step's data and type.
     */
    fun updateEntities(context: Context) {
        WebServiceController.call(Constants.Sources.culturalEntitiesUrlPath, completion = object : WebServiceController.Callback {
            override fun onCompletion(json: Any?, success: Boolean, status: Int) {
                val json = json as? JSONObject
                val entities = json?.optJSONObject("Entitats culturals")?.optJSONArray("Entitat")
                var fault: String? = null
                if (success && entities != null) {
                    val realm = Realm.getDefaultInstance()
                    realm.beginTransaction()
                    for (i in 0 until entities.length()) {
                        val value = entities[i]
                        if (value is JSONObject) {
                            val id = value.string("id")?.toIntOrNull() ?: 0
                            var item = getEquipment(id)
                            if (item == null) {
                                item = Equipment.init(value)
                            }
                            item?.let {
                                it.update(value)
                                it.type = EquipmentType.ENTITY.value
                                realm.insertOrUpdate(it)
                            }
                        }
                    }
                    realm.commitTransaction()
                } else {
                    fault = json?.optString("error")?.ifEmpty { null } ?: context.getString(R.string.error_connection)
                }
                // "culturalAgendaLastUpdate" is written only after all three steps have succeeded.
                if (fault == null) {
                    culturalAgendaLastUpdate(context, Date().time)
                }
                // Unlike the earlier steps, this post also runs on success, passing null. It ends
                // the refresh for every queued caller.
                Handler(context.mainLooper).post {
                    updatingCulturalAgenda = false
                    culturalAgendaCompletionDelegates.forEach {
                        it.onCompletion(fault)
                    }
                    culturalAgendaCompletionDelegates.clear()
                }
            }
        })
    }

    /**
     * Builds a threshold from today's date and Constants.Sources.culturalAgendaUpdateHour, and
     * loads the feed if the last load was stored before it. The completion gets Pair(true, null)
     * after a successful load, Pair(false, message) on failure, and Pair(false, null) when no load
     * was needed. Example: with a threshold of today at 01:00, a load stored yesterday at 22:00
     * triggers a reload, while one stored today at 08:00 does not.
     */
    fun loadFeaturedIfNeeded(context: Context, completion: CompletionCallback) {
        val featuredLastUpdate = featuredLastUpdate(context)
        // Featured items are reloaded if the last load happened before 01:00 today
        val threshold = Date().fromString(Date().toString("yyyy/MM/dd") + " " + Constants.Sources.culturalAgendaUpdateHour, "yyyy/MM/dd HH:mm")
        // If the threshold cannot be built, it counts as 0. A non-negative stored time is then
        // never below it, so no load runs.
        if (featuredLastUpdate < (threshold?.time ?: 0)) {
            loadFeatured(context, object : CompletionCallback {
                override fun onCompletion(arg: Any?) {
                    completion.onCompletion(Pair(arg == null, arg))
                }
            })
        } else {
            completion.onCompletion(Pair(false, null))
        }
    }

    /**
     * Uses the same queue pattern as updateActivities: callbacks gather while updatingFeatured is
     * set, and one parse of Constants.Sources.featuredFeed answers all of them. Every stored
     * FeedItem is replaced inside one transaction, and then the load time is saved. Any exception
     * reaches every queued callback as its localized message.
     */
    fun loadFeatured(context: Context, completion: CompletionCallback) {
        featuredCompletionDelegates.add(completion)
        if (!updatingFeatured) {
            updatingFeatured = true
            // A new MainScope coroutine on the main dispatcher. The parser call inside it runs as
            // part of this coroutine.
            MainScope().launch(Dispatchers.Main) {
                try {
                    val parser = Parser.Builder().build()
                    val channel = parser.getChannel(Constants.Sources.featuredFeed)
                    val realm = Realm.getDefaultInstance()
                    realm.beginTransaction()
                    // The feed is fetched before the transaction starts, so a failed fetch leaves
                    // the stored items in place. After a successful fetch, items dropped from the
                    // feed disappear.
                    realm.delete(FeedItem::class.java)
                    channel.articles.forEach {
                        realm.insertOrUpdate(FeedItem.init(it))
                    }
                    realm.commitTransaction()
                    // The load time is saved only after the commit.
                    featuredLastUpdate(context, Date().time)
                    Handler(context.mainLooper).post {
                        updatingFeatured = false
                        featuredCompletionDelegates.forEach {
                            it.onCompletion(null)
                        }
                        featuredCompletionDelegates.clear()
                    }
                } catch (e: Exception) {
                    Handler(context.mainLooper).post {
                        updatingFeatured = false
                        featuredCompletionDelegates.forEach {
                            it.onCompletion(e.localizedMessage)
                        }
                        featuredCompletionDelegates.clear()
                    }
                }
            }
        }
    }

    /**
     * Reads the time of the last successful agenda chain. Like every preference read in this
     * object, a missing key gives 0.
     */
    private fun culturalAgendaLastUpdate(context: Context): Long {
        return context.getSharedPreferences(Constants.App.sharedPreferences, Context.MODE_PRIVATE).getLong("culturalAgendaLastUpdate", 0)
    }

    /**
     * Written by updateEntities when the whole chain succeeds.
     */
    private fun culturalAgendaLastUpdate(context: Context, value: Long) {
        val edit = context.getSharedPreferences(Constants.App.sharedPreferences, Context.MODE_PRIVATE).edit()
        edit.putLong("culturalAgendaLastUpdate", value)
        edit.apply()
    }

    /**
     * A missing key gives 0, which is below any threshold, so the first check always loads.
     */
    private fun featuredLastUpdate(context: Context): Long {
        return context.getSharedPreferences(Constants.App.sharedPreferences, Context.MODE_PRIVATE).getLong("featuredLastUpdate", 0)
    }

    /**
     * Stored only after a successful featured load.
     */
    private fun featuredLastUpdate(context: Context, value: Long) {
        val edit = context.getSharedPreferences(Constants.App.sharedPreferences, Context.MODE_PRIVATE).edit()
        edit.putLong("featuredLastUpdate", value)
        edit.apply()
    }

    /**
     * Holds the "maxdmodi" stamp from the feed at the last successful refresh, not the time the
     * refresh ran. A missing key gives 0, so the first stamp always triggers a refresh.
     */
    private fun lastUpdate(context: Context): Long {
        return context.getSharedPreferences(Constants.App.sharedPreferences, Context.MODE_PRIVATE).getLong("lastUpdate", 0)
    }

    /**
     * Called only from updateCulturalAgendaIfNeeded, once its refresh has reported success.
     */
    private fun lastUpdate(context: Context, value: Long) {
        val edit = context.getSharedPreferences(Constants.App.sharedPreferences, Context.MODE_PRIVATE).edit()
        edit.putLong("lastUpdate", value)
        edit.apply()
    }
}
