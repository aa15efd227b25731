/*
 * Holds one feed entry as a Realm object; init builds it from a parsed RSS Article by trimming the
 * title and link, cleaning the description into htmlBody, collecting its image URLs and parsing
 * the date.
 */
package cat.ajsabadell.sincronitzats.models

import cat.ajsabadell.sincronitzats.helpers.extensions.cleanRssFeedItemDescription
import cat.ajsabadell.sincronitzats.helpers.extensions.imageURLsFromHTML
import cat.ajsabadell.sincronitzats.helpers.extensions.multilineTrim
import cat.ajsabadell.sincronitzats.helpers.extensions.rssDate

import com.prof.rssparser.Article

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date
import java.util.UUID

open class FeedItem(
    @PrimaryKey
    open var id: String = UUID.randomUUID().toString(),
    open var title: String? = null,
    open var htmlBody: String? = null,
    open var link: String? = null,
    var photoUrls: RealmList<String> = RealmList(),
    open var pubDate: Date? = null
) : RealmObject() {

    val firstPhotoUrl: String?
        get() = photoUrls.firstOrNull()

    companion object {
        fun init(item: Article): FeedItem {
            val feedItem = FeedItem()

            feedItem.title = item.title?.trim()
            feedItem.htmlBody = item.description
                ?.cleanRssFeedItemDescription()
                ?.multilineTrim()
            feedItem.link = item.link?.trim()
            // Images come from the raw description, not the cleaned htmlBody.
            item.description?.imageURLsFromHTML()?.forEach { img ->
                feedItem.photoUrls.add(img)
            }
            feedItem.pubDate = item.pubDate?.rssDate()
            return feedItem
        }
    }
}
