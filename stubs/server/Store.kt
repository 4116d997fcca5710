// Stand-in for the app's REST server (and the IM service's token call), not the real server:
// the in-memory state, the seed loaded from /seed.json, and the views the replies are built from.
// Image and page paths are kept as "@/media/..." and become absolute URLs when a reply is written.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// All constructor parameters have defaults, so Gson builds these through the no-arg constructor and
// keys missing in seed.json keep their defaults.
class Supplier(var name: String = "", var image: String = "", var certification: Int = 0, var membership_years: Int = 0,
               var follower: Int = 0, var hot_keywords: List<String> = listOf(), var telephone: String = "",
               var email: String = "", var city: String = "", var company_introduction: String = "",
               var company_information: String = "", var certification_information: String = "")
class User(var id: Int = 0, var mobile: String = "", var password: String = "", var name: String = "", var avatar: String = "",
           var gender: Int = 0, var birthday: String = "", var address: String = "", var telephone: String = "",
           var email: String = "", var company: String = "", var description: String = "", var industry: Int = 0,
           var title: String = "", var supplier: Supplier? = null)
class Prop(var id: Int = 0, var title: String = "", var value_standard: String = "", var value_metric: String = "")
/** kind: "sale" (fixed price), "auction", "sell" (offer to sell), "want" (wanted post). type: 1 market, 2 supplier product. */
class Item(var id: Int = 0, var owner: Int = 0, var type: Int = 1, var kind: String = "sale", var title: String = "",
           var description: String = "", var images: MutableList<Int> = mutableListOf(), var location_id: Int = 0,
           var location_name: String = "", var brand_id: Int = -1, var note: String = "", var is_second_hand: Int = 2,
           var category_id: Int = 0, var price_start: String = "", var price_end: String = "", var shipping_price: String = "0",
           var price_original: String = "", var price_increase: String = "0", var start: Long = 0, var end: Long = 0,
           var props: MutableList<Prop> = mutableListOf(), var is_top: Int = 0, var is_released: Int = 1, var in_stock: Int = 1,
           var pv: Int = 0, var year: Int = 0, var manual: String = "", var created: Long = 0, var settled: Boolean = false,
           var extra: JsonObject = JsonObject(), var age_h: Double = 0.0, var start_h: Double = 0.0, var end_h: Double = 0.0)
class Bid(var id: Int = 0, var item: Int = 0, var user: Int = 0, var price: Double = 0.0, var time: Long = 0, var age_h: Double = 0.0)
class Hist(var title: String = "", var description: String = "", var date: String = "", var share_link: String = "")
class Order(var id: Int = 0, var buyer: Int = 0, var seller: Int = 0, var item: Int = 0, var price: Double = 0.0,
            var shipping: Double = 0.0, var status: Int = 20, var pay_end: Long = 0, var created: Long = 0,
            var history: MutableList<Hist> = mutableListOf(), var age_h: Double = 0.0)
class Address(var id: Int = 0, var user: Int = 0, var name: String = "", var mobile: String = "", var area_id: Int = 0,
              var address: String = "", var is_default: Int = 0)
class Note(var id: Int = 0, var user: Int = 0, var title: String = "", var description: String = "", var date: String = "",
           var is_read: Int = 0)
class Points(var user: Int = 0, var title: String = "", var date: String = "", var points: Int = 0, var day: String = "")
class Category(var uid: Int = 0, var title: String = "", var children: List<Category> = listOf())
class Brand(var id: Int = 0, var name: String = "", var logo: String = "")
class Country(var code: String = "", var name: String = "", var name_en: String = "", var phonecode: String = "")
class Place(var id: Int = 0, var parent: Int = 0, var country: String = "", var name: String = "", var name_en: String = "", var code: String = "")
class NewsCat(var id: Int = 0, var title: String = "", var subtitle: String = "")
class Article(var id: Int = 0, var category_id: Int = 0, var title: String = "", var date: String = "", var hit: Int = 0,
              var image: String = "", var content: String = "")
class AdPos(var id: Int = 0, var title: String = "", var duration: JsonArray? = null)
class Seed(var users: List<User> = listOf(), var categories: List<Category> = listOf(), var brands: List<Brand> = listOf(),
           var countries: List<Country> = listOf(), var provinces: List<Place> = listOf(), var cities: List<Place> = listOf(),
           var regions: JsonArray = JsonArray(), var common: JsonObject = JsonObject(), var news_categories: List<NewsCat> = listOf(),
           var news: List<Article> = listOf(), var ad_durations: JsonArray = JsonArray(), var ad_positions: List<AdPos> = listOf(),
           var banners: JsonObject = JsonObject(), var ads: JsonObject = JsonObject(), var keywords: Map<String, Int> = mapOf(),
           var items: List<Item> = listOf(), var bids: List<Bid> = listOf(), var favorites: List<List<Int>> = listOf(),
           var addresses: List<Address> = listOf(), var notifications: List<Note> = listOf(), var orders: List<Order> = listOf(),
           var points: List<Points> = listOf())
class Media(val bytes: ByteArray, val ext: String, val tag: String, val owner: Int)

/** A refusal: becomes {"code":code,"message":message,"data":null} with HTTP 200. */
class Fail(val code: Int, message: String) : RuntimeException(message)
/** A wrapped reply with a code or message other than the defaults. */
class Reply(val code: Int, val data: Any?, val message: String)
/** A reply sent as it is, without the BaseResponse wrapper. */
class Raw(val body: Map<String, Any?>)

const val HOUR = 3_600_000L
fun fmt(ms: Long, p: String = "yyyy-MM-dd HH:mm"): String = SimpleDateFormat(p, Locale.US).format(Date(ms))
fun parseTime(s: String): Long? = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm").firstNotNullOfOrNull {
    runCatching { SimpleDateFormat(it, Locale.US).apply { isLenient = false }.parse(s.trim())!!.time }.getOrNull() }
fun money(v: Double): String = java.math.BigDecimal(v).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
fun money(s: String): String = s.trim().toDoubleOrNull()?.let { money(it) } ?: s
fun hash(pw: String): String = MessageDigest.getInstance("SHA-256").digest(pw.toByteArray()).joinToString("") { "%02x".format(it) }
/** "+8613800000000", "8613800000000", "0086…" and "13800000000" are the same number. */
fun normMobile(m: String): String {
    val d = m.filter { it.isDigit() }
    return when { d.startsWith("0086") -> d.drop(4); d.length == 13 && d.startsWith("86") -> d.drop(2); else -> d }
}

class Store {
    val now: Long get() = System.currentTimeMillis()
    val users = LinkedHashMap<Int, User>(); val items = LinkedHashMap<Int, Item>(); val bids = mutableListOf<Bid>()
    val orders = LinkedHashMap<Int, Order>(); val addresses = LinkedHashMap<Int, Address>(); val notes = mutableListOf<Note>()
    val points = mutableListOf<Points>(); val favorites = LinkedHashSet<Pair<Int, Int>>(); val media = HashMap<Int, Media>()
    val tokens = HashMap<String, Pair<Int, Long>>(); val sms = HashMap<String, Pair<String, Long>>()
    val lastSms = HashMap<String, String>(); val imTokens = HashMap<String, String>(); val keywords = LinkedHashMap<String, Int>()
    val adRequests = mutableListOf<Map<String, Any?>>(); val impressions = HashMap<Int, Int>()
    val devices = LinkedHashMap<String, Map<String, Any?>>(); val invitations = mutableListOf<Pair<Int, String>>()
    val seed: Seed = (StubServer::class.java.getResourceAsStream("/seed.json") ?: error("/seed.json is not on the classpath")).reader(Charsets.UTF_8)
        .use { Gson().fromJson(it, Seed::class.java) }
    val categories = seed.categories
    val leaf = HashMap<Int, Pair<String, Int>>()          // category uid -> title, parent uid (0 for a top level)
    val places = (seed.provinces + seed.cities).associateBy { it.id }
    private val seqs = HashMap<String, Int>()

    init {
        categories.forEach { p -> leaf[p.uid] = p.title to 0; p.children.forEach { leaf[it.uid] = it.title to p.uid } }
        val t = now
        seed.users.forEach { it.mobile = normMobile(it.mobile); it.password = hash(it.password); users[it.id] = it }
        seed.items.forEach {
            it.created = t - (it.age_h * HOUR).toLong()
            if (it.kind == "auction") { it.start = t + (it.start_h * HOUR).toLong(); it.end = t + (it.end_h * HOUR).toLong() }
            items[it.id] = it
            // seed images become stored media, so an edit that sends their ids back is accepted
            it.images.forEach { m -> media.getOrPut(m) { Media(png(m.toString().hashCode()), "png", "seed", it.owner) } }
        }
        seed.bids.forEach { it.time = t - (it.age_h * HOUR).toLong(); bids += it }
        seed.orders.forEach { o ->
            o.created = t - (o.age_h * HOUR).toLong(); o.pay_end = o.created + 48 * HOUR; orders[o.id] = o
            o.history.forEachIndexed { n, h -> if (h.date.isEmpty()) h.date = fmt(o.created + n * HOUR, "yyyy-MM-dd HH:mm:ss") }
        }
        seed.addresses.forEach { addresses[it.id] = it }
        notes += seed.notifications; points += seed.points
        seed.favorites.forEach { favorites += it[0] to it[1] }
        keywords.putAll(seed.keywords)
        seqs["user"] = users.keys.maxOrNull() ?: 0; seqs["item"] = maxOf(10000, items.keys.maxOrNull() ?: 0)
        seqs["bid"] = bids.maxOfOrNull { it.id } ?: 0; seqs["order"] = orders.keys.maxOrNull() ?: 0
        seqs["address"] = addresses.keys.maxOrNull() ?: 0; seqs["note"] = notes.maxOfOrNull { it.id } ?: 0; seqs["media"] = 1000
    }

    fun nextId(kind: String): Int = (seqs[kind]!! + 1).also { seqs[kind] = it }

    fun userByToken(token: String?): User? {
        val (uid, exp) = tokens[token ?: return null] ?: return null
        return if (exp > now) users[uid] else null
    }
    fun userByMobile(m: String): User? = normMobile(m).let { n -> users.values.firstOrNull { it.mobile == n } }

    fun notify(user: Int, title: String, description: String) {
        notes += Note(nextId("note"), user, title, description, fmt(now, "yyyy-MM-dd HH:mm:ss"))
    }
    fun addPoints(user: Int, title: String, pts: Int) { points += Points(user, title, fmt(now, "yyyy-MM-dd HH:mm:ss"), pts, fmt(now, "yyyy-MM-dd")) }

    // ---- views -------------------------------------------------------------------------------
    fun img(id: Int) = "@/media/$id.${media[id]?.ext ?: "png"}"
    fun avatar(u: User?) = u?.supplier?.image?.takeIf { it.isNotEmpty() } ?: u?.avatar ?: ""
    fun displayName(u: User?) = u?.supplier?.name?.takeIf { it.isNotEmpty() } ?: u?.name ?: ""
    fun brandName(i: Item) = seed.brands.firstOrNull { it.id == i.brand_id }?.name ?: ""
    fun isAuction(i: Item) = if (i.kind == "auction") 1 else 0
    fun location(i: Item): Pair<String, String> =
        places[i.location_id]?.let { p -> listOfNotNull(places[p.parent], p).let { l -> l.joinToString(" ") { it.name } to l.joinToString(" ") { it.name_en } } }
            ?: (i.location_name to i.location_name)
    fun areaText(id: Int) = places[id]?.let { p -> listOfNotNull(places[p.parent], p).joinToString(" ") { it.name } } ?: ""
    fun topBid(i: Item) = bids.filter { it.item == i.id }.maxWithOrNull(compareBy<Bid>({ it.price }, { it.time }))
    fun ended(i: Item) = i.kind == "auction" && i.end <= now
    fun prefix(i: Item) = when {
        i.kind == "auction" -> "拍卖" to "#FF6A00"; i.kind == "want" -> "求购" to "#9B59B6"
        i.is_second_hand == 1 -> "全新" to "#00B5EE"; else -> "二手" to "#00AF82"
    }
    fun price(i: Item): String = when (i.kind) {
        "auction" -> money(topBid(i)?.price ?: i.price_start.toDoubleOrNull() ?: 0.0)
        "sell", "want" -> listOf(i.price_start, i.price_end).map { it.toDoubleOrNull() ?: 0.0 }.filter { it > 0 }.distinct()
            .let { if (it.isEmpty()) "面议" else it.joinToString("-") { v -> money(v) } }
        else -> money(i.price_start)
    }
    fun auctionTime(i: Item, t: Long) = if (i.kind == "auction") fmt(t) else ""

    /** One list row: serves SecondHandResponse, MyCollectionResponse, PublishListResponse and WantResponse. */
    fun row(i: Item): Map<String, Any?> {
        val owner = users[i.owner]; val (cn, en) = location(i); val (p, color) = prefix(i)
        return linkedMapOf("id" to i.id, "title" to i.title, "title_prefix" to p, "title_prefix_color" to color,
            "location_cn" to cn, "location_en" to en, "price" to price(i), "release_time" to fmt(i.created),
            "image" to (i.images.firstOrNull()?.let { img(it) } ?: "@/media/item-${i.id}.png"), "is_auction" to isAuction(i),
            "auction_starttime" to auctionTime(i, i.start), "auction_endtime" to auctionTime(i, i.end),
            "auction_price" to if (i.kind == "auction") price(i) else "", "pv" to i.pv, "is_top" to i.is_top,
            "is_released" to i.is_released, "year" to i.year,
            // a supplier product's rows carry the product id here: the product screens open it as a product
            // and /api/v1/supplier/info accepts it as well (it answers with the owner's profile)
            "supplier_id" to (if (i.type == 2) i.id else i.owner), "supplier_name" to displayName(owner), "supplier_logo" to avatar(owner))
    }

    fun props(i: Item): List<Prop> = if (i.type == 2) i.props else listOf(
        Prop(1, "品牌", brandName(i).ifEmpty { i.note.ifEmpty { "--" } }),
        Prop(2, "类别", leaf[i.category_id]?.first ?: "--"),
        Prop(3, "成色", if (i.is_second_hand == 1) "全新" else "二手")) + i.props

    fun detail(i: Item, me: User?): Map<String, Any?> {
        val owner = users[i.owner]; val (cn, en) = location(i); val (p, color) = prefix(i)
        val recommends = items.values.filter { it.id != i.id && it.is_released == 1 && it.kind != "want" }
            .sortedWith(compareBy({ it.category_id != i.category_id }, { it.type != i.type }, { -it.pv })).take(4)
        return linkedMapOf("created_user" to mapOf("id" to i.owner, "name" to displayName(owner), "avatar" to avatar(owner)),
            "images" to i.images.map { mapOf("id" to it, "url" to img(it)) }, "title" to i.title, "title_prefix" to p,
            "title_prefix_color" to color, "location_cn" to cn, "location_en" to en, "price" to price(i),
            "release_time" to fmt(i.created), "number" to "EQ${i.id}", "description" to i.description,
            "is_verified" to if (owner?.supplier?.certification == 1) 1 else 0, "in_stock" to i.in_stock, "is_top" to i.is_top,
            "is_released" to i.is_released, "property" to props(i),
            "recommends" to recommends.map { mapOf("id" to it.id, "title" to it.title, "price" to price(it), "image" to row(it)["image"]) },
            "in_favorite" to if (me != null && (me.id to i.id) in favorites) 1 else 0, "pv" to i.pv,
            "location_id" to i.location_id, "brand_id" to i.brand_id, "brand_name" to brandName(i),
            "brand_logo" to (seed.brands.firstOrNull { it.id == i.brand_id }?.logo ?: ""), "note" to i.note,
            "is_second_hand" to i.is_second_hand, "category_id" to i.category_id, "category_name" to (leaf[i.category_id]?.first ?: ""),
            "price_start" to i.price_start, "shipping_price" to i.shipping_price, "is_auction" to isAuction(i),
            "price_original" to i.price_original, "price_increase" to (i.price_increase.toDoubleOrNull()?.let { money(it) } ?: "0"),
            "auction_starttime" to auctionTime(i, i.start), "auction_endtime" to auctionTime(i, i.end),
            "auction_price" to if (i.kind == "auction") price(i) else "", "share_link" to "@/pages/equipment/${i.id}.html",
            "files" to if (i.manual.isEmpty()) listOf() else listOf(mapOf("id" to i.id, "title" to i.manual, "extension" to "pdf", "url" to "@/files/${i.id}.pdf")))
    }

    fun status(o: Order) = when (o.status) { 20 -> "待付款"; 30 -> "待发货"; 40 -> "已发货"; 50 -> "已完成"; else -> "已关闭" }

    // ---- time-driven changes, applied before every call -----------------------------------------
    fun tick() {
        for (i in items.values.filter { it.kind == "auction" && !it.settled && it.end <= now }) {
            i.settled = true
            val top = topBid(i)
            if (top == null) { notify(i.owner, "拍卖结束", "您的拍品「${i.title}」拍卖结束，无人出价。"); continue }
            val o = Order(nextId("order"), top.user, i.owner, i.id, top.price, i.shipping_price.toDoubleOrNull() ?: 0.0, 20,
                i.end + 48 * HOUR, i.end)
            o.history += Hist("竞拍成功", "您以 ¥${money(top.price)} 拍得「${i.title}」，请在 ${fmt(o.pay_end)} 前付款。", fmt(i.end, "yyyy-MM-dd HH:mm:ss"))
            orders[o.id] = o
            notify(top.user, "竞拍成功", "恭喜您以 ¥${money(top.price)} 拍得「${i.title}」，请及时付款。")
            notify(i.owner, "拍品已成交", "您的拍品「${i.title}」以 ¥${money(top.price)} 成交。")
        }
        for (o in orders.values.filter { it.status == 20 && it.pay_end <= now }) {
            o.status = 60
            o.history += Hist("订单已关闭", "超过付款期限未付款，订单已关闭。", fmt(o.pay_end, "yyyy-MM-dd HH:mm:ss"))
        }
    }
}
