// Stand-in for the app's REST server (and the IM service's token call), not the real server:
// one table entry per path of the app's six Retrofit interfaces. Keys are the body classes'
// property names; a few aliases are accepted where the app's body classes were reconstructed.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Calendar
import java.util.UUID

class Part(val name: String, val filename: String?, val data: ByteArray)

/** A request body (JSON, form fields or the text parts of a multipart body) read leniently. */
class Body(val o: JsonObject) {
    fun str(vararg keys: String): String? = keys.firstNotNullOfOrNull { k ->
        o.get(k)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() } }
    fun s(vararg keys: String) = str(*keys)?.trim() ?: ""
    fun int(vararg keys: String): Int? = str(*keys)?.trim()?.toDoubleOrNull()?.toInt()
    fun i(vararg keys: String) = int(*keys) ?: 0
    fun has(key: String) = o.has(key) && !o.get(key).isJsonNull
}

class Call(val b: Body, val user: User?, val files: List<Part>, val token: String?) { val me: User get() = user!! }
class Route(val needsUser: Boolean, val fn: Store.(Call) -> Any?)

private fun fail(msg: String, code: Int = 400): Nothing = throw Fail(code, msg)
private fun csv(s: String) = s.split(',').mapNotNull { it.trim().toIntOrNull() }.toSet()
private fun <T> List<T>.page(page: Int, size: Int) = drop(maxOf(page, 0) * size).take(size)
private fun raw(data: Any?, vararg more: Pair<String, Any?>) = Raw(linkedMapOf("code" to 200, "message" to "success", "data" to data, *more))

private fun Store.item(id: Int): Item = items[id] ?: fail("设备不存在", 404)
private fun Store.own(c: Call, id: Int): Item = item(id).also { if (it.owner != c.me.id) fail("无权操作该设备", 403) }
/** A supplier id, or a supplier product's id (the product rows carry it as supplier_id), gives the supplier. */
private fun Store.supplierOf(id: Int): User? = users[id] ?: items[id]?.let { users[it.owner] }

private fun Store.checkCode(purpose: String, mobile: String, code: String) {
    val (c, exp) = sms["$purpose:${normMobile(mobile)}"] ?: fail("请先获取验证码")
    if (c != code.trim() || exp < now) fail("验证码错误或已过期")
}
private fun Store.sendCode(purpose: String, mobile: String, exists: Boolean): Any? {
    val m = normMobile(mobile)
    if (!Regex("1\\d{10}").matches(m)) fail("手机号格式不正确")
    if (purpose == "register" && exists) fail("该手机号已注册")
    if (purpose == "forgot" && !exists) fail("该手机号未注册")
    val code = (100000 + java.security.SecureRandom().nextInt(900000)).toString()
    sms["$purpose:$m"] = code to now + 10 * 60_000; lastSms[m] = code
    println("[stub-server] SMS code for +86$m ($purpose): $code")
    return Reply(200, null, "验证码已发送")
}
private fun checkPassword(p: String) { if (p.length !in 6..16) fail("密码长度应为6-16位") }

private fun Store.mediaIds(v: String) = v.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    .map { it.toIntOrNull()?.takeIf { id -> id in media } ?: fail("图片不存在，请重新上传") }.toMutableList()

private fun Store.applyItem(i: Item, b: Body) {
    fun set(k: String, f: (String) -> Unit) { if (b.has(k)) f(b.s(k)) }
    set("description") { i.description = it }; set("note") { i.note = it }; set("location_name") { i.location_name = it }
    set("location_id") { i.location_id = it.toDoubleOrNull()?.toInt() ?: 0 }
    set("brand_id") { i.brand_id = it.toDoubleOrNull()?.toInt() ?: -1 }
    set("is_second_hand") { i.is_second_hand = if (it.startsWith("1")) 1 else 2 }
    set("category_id") { v -> i.category_id = (v.toDoubleOrNull()?.toInt() ?: 0).also { if (it > 0 && it !in leaf) fail("设备类别不存在") } }
    set("images") { i.images = mediaIds(it) }
    for (k in listOf("price_start", "shipping_price", "price_original")) set(k) { v ->
        if (v.isNotEmpty() && v.toDoubleOrNull()?.takeIf { it >= 0 } == null) fail("价格格式不正确")
        when (k) { "price_start" -> i.price_start = v; "shipping_price" -> i.shipping_price = v.ifEmpty { "0" }; else -> i.price_original = v }
    }
    if (i.price_start.isEmpty()) fail("请输入出售价")
    if (i.images.isEmpty()) fail("请上传设备图片")
    i.title = listOf(brandName(i).ifEmpty { i.note }, leaf[i.category_id]?.first ?: "").filter { it.isNotEmpty() }
        .joinToString(" ").ifEmpty { i.description.take(20).ifEmpty { "设备 EQ${i.id}" } }
}

private fun Store.contactItem(c: Call, kind: String): Any? {
    val b = c.b
    val name = b.s("product_name"); val model = b.s("product_number")
    if (name.isEmpty() && model.isEmpty() && b.s("note").isEmpty() && b.i("brand_id") <= 0) fail("请填写设备名称或型号")
    if (b.s("contact_mobile").isEmpty() && b.s("contact_telephone").isEmpty()) fail("请填写联系电话")
    val i = Item(nextId("item"), c.me.id, 1, kind, is_second_hand = if (b.i("is_second_hand") == 1) 1 else 2,
        brand_id = b.int("brand_id") ?: -1, note = b.s("note"), category_id = b.i("category_id").takeIf { it in leaf } ?: 0,
        description = b.s("description"), created = now, extra = b.o.deepCopy())
    if (kind == "sell") {
        val lo = b.str("price_start")?.toDoubleOrNull() ?: 0.0; val hi = b.str("price_end")?.toDoubleOrNull() ?: 0.0
        if (lo < 0 || hi < 0 || (hi > 0 && hi < lo)) fail("价格范围不正确")
        i.price_start = money(lo); i.price_end = money(hi); i.year = b.i("year").coerceAtLeast(0)
        i.images = mediaIds(b.s("images"))
        if (b.s("sn").isNotEmpty()) i.props += Prop(5, "序列号", b.s("sn"))
        if (b.s("device_id").isNotEmpty()) i.props += Prop(6, "P/N", b.s("device_id"))
    }
    i.title = listOf(brandName(i).ifEmpty { i.note }, name.ifEmpty { model }).filter { it.isNotEmpty() }.distinct().joinToString(" ")
    items[i.id] = i
    notify(c.me.id, if (kind == "sell") "出售信息已发布" else "求购信息已发布", "「${i.title}」已提交，编号 EQ${i.id}。")
    return Reply(200, null, "提交成功")
}

private fun Store.equipmentList(c: Call): Raw {
    val b = c.b
    val type = b.i("type", "devType"); val kw = b.s("keyword", "keywords").lowercase(); val ft = b.i("filter_type", "is_new")
    val cats = csv(b.s("category")); val brands = csv(b.s("filter_manufacturer")); val custom = csv(b.s("filter_custom_category"))
    val sup = b.int("supplier")?.takeIf { it > 0 }?.let { supplierOf(it)?.id ?: -1 }
    val base = items.values.filter { i ->
        i.is_released == 1 && i.kind != "want" && (type == 0 || i.type == type) && (ft == 0 || i.is_second_hand == ft) &&
        (b.i("is_auction") != 1 || i.kind == "auction") && (sup == null || i.owner == sup) &&
        (cats.isEmpty() || i.category_id in cats || leaf[i.category_id]?.second in cats || i.owner in cats) &&
        (kw.isEmpty() || listOf(i.title, i.description, i.note, brandName(i), leaf[i.category_id]?.first ?: "", displayName(users[i.owner]))
            .any { it.lowercase().contains(kw) })
    }
    val filter = linkedMapOf(
        "manufacturer" to base.groupBy { it.brand_id }.filterKeys { k -> seed.brands.any { it.id == k } }
            .map { (k, l) -> mapOf("id" to k, "name" to brandName(l[0]), "type" to "制造商", "isSelected" to false, "total" to l.size) },
        "custom_category" to base.groupBy { it.category_id }.filterKeys { it in leaf }
            .map { (k, l) -> mapOf("id" to k, "name" to leaf[k]!!.first, "type" to "类别", "isSelected" to false, "total" to l.size) },
        "supplier" to base.map { it.owner }.distinct().mapNotNull { users[it]?.takeIf { u -> u.supplier != null } }
            .map { mapOf("id" to it.id, "name" to displayName(it)) })
    val rows = base.filter { (brands.isEmpty() || it.brand_id in brands) && (custom.isEmpty() || it.category_id in custom) }
    val desc = b.s("order_direction", "orderBy").lowercase() != "asc"
    val key: (Item) -> Double = when (b.s("order_by", "sortBy")) {
        "crdate" -> { i -> i.created.toDouble() }; "pv" -> { i -> i.pv.toDouble() }; "year" -> { i -> i.year.toDouble() }
        "price_start", "price" -> { i -> price(i).substringBefore('-').toDoubleOrNull() ?: 0.0 }
        else -> { i -> i.is_top * 1e15 + i.created }      // "is_top" and the default: top items first, then newest
    }
    val cmp = compareBy(key).thenBy { it.id }
    val sorted = if (desc || b.s("order_by", "sortBy").isEmpty()) rows.sortedWith(cmp.reversed()) else rows.sortedWith(cmp)
    val limit = b.i("limit", "page_size", "pageSize").takeIf { it > 0 } ?: 20
    return raw(sorted.page(b.i("offset", "page"), limit).map { row(it) }, "filter" to filter)
}

private fun Store.bidList(c: Call): Raw {
    val i = item(c.b.i("equipment_id", "id"))
    val all = bids.filter { it.item == i.id }.sortedWith(compareBy<Bid>({ -it.price }, { -it.time }))
    val size = c.b.i("page_size", "limit", "size", "pageSize").takeIf { it > 0 } ?: 10
    val list = all.withIndex().toList().page(c.b.i("page", "offset"), size).map { (n, bid) ->
        val u = users[bid.user]
        mapOf("user" to mapOf("id" to bid.user, "name" to displayName(u), "avatar" to avatar(u)),
            "isHighest" to (n == 0 && !ended(i)), "isGet" to (n == 0 && ended(i)), "price" to money(bid.price), "date" to fmt(bid.time, "yyyy-MM-dd HH:mm:ss"))
    }
    val wanted = (all.map { it.user } + favorites.filter { it.second == i.id }.map { it.first }).distinct().size
    return raw(mapOf("list" to list, "count" to all.size, "wanted" to wanted, "pv" to i.pv))
}

private fun Store.bidNew(c: Call): Reply {
    val i = item(c.b.i("equipment_id", "id"))
    var price = c.b.str("price")?.toDoubleOrNull() ?: fail("出价格式不正确")
    if (i.kind != "auction" || i.is_released != 1) fail("该设备不在拍卖中")
    if (i.start > now) fail("拍卖尚未开始")
    if (ended(i)) fail("拍卖已结束")
    if (i.owner == c.me.id) fail("不能对自己的拍品出价")
    val top = topBid(i)
    if (top?.user == c.me.id) fail("您已是当前最高出价者")
    val startPrice = i.price_start.toDoubleOrNull() ?: 0.0
    val min = top?.let { it.price + (i.price_increase.toDoubleOrNull() ?: 0.0) } ?: startPrice
    // the screen offers "current price + increment" and, before a bid is loaded, just the increment:
    // a first bid below the starting price is placed at the starting price
    if (top == null) price = maxOf(price, startPrice) else if (price < min - 0.005) fail("出价不能低于 ¥${money(min)}")
    bids += Bid(nextId("bid"), i.id, c.me.id, price, now)
    top?.let { notify(it.user, "出价被超越", "您在「${i.title}」的出价已被超越，当前价 ¥${money(price)}。") }
    notify(i.owner, "拍品有新出价", "「${i.title}」收到新出价 ¥${money(price)}。")
    return Reply(0, null, "出价成功")
}

private fun Store.userInfo(u: User) = linkedMapOf("id" to u.id, "avatar" to u.avatar, "gender" to u.gender, "birthday" to u.birthday,
    "name" to u.name, "address" to u.address, "telephone" to u.telephone, "email" to u.email, "company" to u.company,
    "description" to u.description, "industry" to u.industry, "title" to u.title, "mobile" to "+86" + u.mobile)

private fun Store.updateUser(c: Call): Reply {
    val u = c.me; val b = c.b
    if (b.has("name") && b.s("name").isEmpty()) fail("昵称不能为空")
    if (b.has("email") && b.s("email").isNotEmpty() && !b.s("email").contains('@')) fail("邮箱格式不正确")
    if (b.has("avatar")) {
        val a = b.s("avatar")
        u.avatar = a.toIntOrNull()?.let { if (it in media) img(it) else fail("头像图片不存在，请重新上传") } ?: a
    }
    fun set(k: String, f: (String) -> Unit) { if (b.has(k)) f(b.s(k)) }
    set("name") { u.name = it }; set("birthday") { u.birthday = it }; set("address") { u.address = it }
    set("telephone") { u.telephone = it }; set("email") { u.email = it }; set("company") { u.company = it }
    set("description") { u.description = it }; set("title") { u.title = it }
    if (b.has("gender")) u.gender = b.i("gender"); if (b.has("industry")) u.industry = b.i("industry")
    return Reply(200, null, "修改成功")
}

private fun Store.addressOut(a: Address, full: Boolean) = if (full)
    linkedMapOf("id" to a.id, "name" to a.name, "mobile" to a.mobile, "area_id" to a.area_id, "address" to a.address,
        "is_default" to a.is_default, "area_text" to areaText(a.area_id))
else linkedMapOf("id" to a.id, "name" to a.name, "mobile" to a.mobile, "full_address" to (areaText(a.area_id) + " " + a.address).trim(), "is_default" to a.is_default)

private fun Store.saveAddress(c: Call, a: Address): Reply {
    val b = c.b
    a.name = b.s("name").ifEmpty { fail("请输入收货人姓名") }; a.mobile = b.s("mobile").ifEmpty { fail("请输入手机号") }
    a.area_id = b.i("area_id").takeIf { it in places } ?: fail("请选择所在地区"); a.address = b.s("address").ifEmpty { fail("请输入详细地址") }
    val mine = addresses.values.filter { it.user == c.me.id && it.id != a.id }
    a.is_default = if (b.i("is_default") == 1 || mine.none { it.is_default == 1 }) 1 else 0
    if (a.is_default == 1) mine.forEach { it.is_default = 0 }
    addresses[a.id] = a
    return Reply(200, null, "保存成功")
}
private fun Store.myAddress(c: Call) = addresses[c.b.i("id", "address_id")]?.takeIf { it.user == c.me.id } ?: fail("地址不存在", 404)

private fun Store.orderOut(o: Order): Map<String, Any?> {
    val i = items[o.item]; val s = users[o.seller]; val (cn, en) = i?.let { location(it) } ?: ("" to "")
    return linkedMapOf("order_id" to o.id, "equipment_id" to o.item, "title" to (i?.title ?: ""), "image" to (i?.let { row(it)["image"] } ?: ""),
        "location_cn" to cn, "location_en" to en, "product_model" to "EQ${o.item}", "price" to money(o.price + o.shipping),
        "time" to fmt(o.created), "status" to status(o), "seller" to mapOf("name" to displayName(s), "avatar" to avatar(s)))
}

private fun newsOut(a: Article) = linkedMapOf("id" to a.id, "title" to a.title, "date" to a.date, "hit" to a.hit, "image" to a.image,
    "share_link" to "@/pages/news/${a.id}.html", "content_url" to "@/pages/news/${a.id}.html")

private fun Store.banners(name: String): JsonElement = seed.banners.get(name) ?: com.google.gson.JsonArray()

private fun Store.pointsOut(c: Call): Map<String, Any?> {
    val mine = points.filter { it.user == c.me.id }
    val cal = Calendar.getInstance().apply { firstDayOfWeek = Calendar.MONDAY; set(Calendar.DAY_OF_WEEK, Calendar.MONDAY) }
    val days = (0 until 7).map { fmt(cal.timeInMillis + it * 24 * HOUR, "yyyy-MM-dd") }
    val names = listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")
    val clocked = mine.filter { it.title == "每日签到" }.map { it.day }.toSet()
    return linkedMapOf("total" to mine.sumOf { it.points }, "week" to names.zip(days).associate { (n, d) -> n to if (d in clocked) 1 else 0 },
        "list" to mine.reversed().page(c.b.i("page"), c.b.i("page_size", "pageSize", "limit").takeIf { it > 0 } ?: 10)
            .map { mapOf("title" to it.title, "date" to it.date, "points" to (if (it.points >= 0) "+" else "") + it.points) })
}

val routes: Map<String, Route> = HashMap<String, Route>().apply {
    fun r(path: String, needsUser: Boolean, fn: Store.(Call) -> Any?) { put(path, Route(needsUser, fn)) }
    val v = "api/v1/"
    // ---- accounts, SMS codes, media, IM token ----
    r(v + "sms/register", false) { c -> sendCode("register", c.b.s("mobile"), userByMobile(c.b.s("mobile")) != null) }
    r(v + "sms/forgot", false) { c -> sendCode("forgot", c.b.s("mobile"), userByMobile(c.b.s("mobile")) != null) }
    r(v + "sms/register/verify", false) { c -> checkCode("register", c.b.s("mobile"), c.b.s("sms_code")); Reply(200, null, "验证成功") }
    r(v + "auth/register", false) { c ->
        val m = c.b.s("mobile")
        if (userByMobile(m) != null) fail("该手机号已注册")
        checkCode("register", m, c.b.s("sms_code"))
        checkPassword(c.b.s("password"))
        val n = normMobile(m); val u = User(nextId("user"), n, hash(c.b.s("password")), "用户" + n.takeLast(4), "@/media/avatar-${n.takeLast(4)}.png")
        users[u.id] = u; sms.remove("register:$n")
        addPoints(u.id, "注册奖励", 10); notify(u.id, "欢迎加入", "注册成功，已赠送 10 积分。")
        Reply(200, null, "注册成功")
    }
    r(v + "auth/login", false) { c ->
        val u = userByMobile(c.b.s("mobile", "username", "phone")) ?: fail("该手机号未注册")
        if (u.password != hash(c.b.s("password"))) fail("密码错误")
        val token = UUID.randomUUID().toString().replace("-", ""); val exp = now + 7 * 24 * HOUR
        tokens[token] = u.id to exp
        Reply(200, mapOf("token" to token, "expires" to fmt(exp, "yyyy-MM-dd HH:mm:ss")), "登录成功")
    }
    // the home tab's calls still carry the old token, so refresh keeps the token and extends its expiry
    r(v + "auth/refresh", true) { c ->
        val token = c.token!!; val exp = now + 7 * 24 * HOUR; tokens[token] = c.me.id to exp
        mapOf("token" to token, "expires" to fmt(exp, "yyyy-MM-dd HH:mm:ss"))
    }
    r(v + "auth/updatePassword", true) { c ->
        if (c.me.password != hash(c.b.s("old_password"))) fail("原密码错误")
        checkPassword(c.b.s("password")); c.me.password = hash(c.b.s("password")); Reply(200, null, "密码修改成功")
    }
    r(v + "auth/forgot", false) { c ->
        val m = c.b.s("mobile"); val u = userByMobile(m) ?: fail("该手机号未注册")
        checkCode("forgot", m, c.b.s("sms_code")); checkPassword(c.b.s("password"))
        u.password = hash(c.b.s("password")); sms.remove("forgot:${normMobile(m)}"); Reply(200, null, "密码已重置")
    }
    r(v + "user/info", true) { c -> userInfo(c.me) }
    r(v + "user/update", true) { c -> updateUser(c) }
    r(v + "user/clockIn", true) { c ->
        if (points.any { it.user == c.me.id && it.title == "每日签到" && it.day == fmt(now, "yyyy-MM-dd") }) fail("今天已经签到过了")
        addPoints(c.me.id, "每日签到", 5); Reply(200, null, "签到成功，积分+5")
    }
    r(v + "user/points", true) { c -> pointsOut(c) }
    r(v + "media/upload", true) { c ->
        val f = c.files.firstOrNull { it.filename != null } ?: c.files.firstOrNull { it.name == "file" } ?: fail("请选择要上传的文件")
        if (f.data.isEmpty()) fail("文件为空")
        val d = f.data
        val ext = f.filename?.substringAfterLast('.', "")?.lowercase()?.takeIf { it in MIME } ?: when {
            d.size > 3 && d[0] == 0x89.toByte() && d[1] == 'P'.code.toByte() -> "png"
            d.size > 2 && d[0] == 0xFF.toByte() && d[1] == 0xD8.toByte() -> "jpg"
            d.size > 3 && d[0] == 'G'.code.toByte() && d[1] == 'I'.code.toByte() -> "gif"
            d.size > 3 && d[0] == '%'.code.toByte() && d[1] == 'P'.code.toByte() -> "pdf"
            else -> "bin" }
        val id = nextId("media"); media[id] = Media(d, ext, c.b.s("tag"), c.me.id)
        Reply(200, mapOf("media_id" to id.toString(), "media_url" to img(id)), "上传成功")
    }
    // No App-Key, Nonce, Timestamp or Signature header is checked here, and any non-empty userId
    // gets a token that is kept per userId. RongCloud's server API refuses calls whose signature
    // headers are missing or wrong.
    put("user/getToken.json", Route(false) { c ->
        val uid = c.b.s("userId")
        if (uid.isEmpty()) Raw(linkedMapOf("code" to 1002, "userId" to "", "token" to "", "errorMessage" to "userId is required"))
        else Raw(linkedMapOf("code" to 200, "userId" to uid, "token" to imTokens.getOrPut(uid) { "im-" + UUID.randomUUID().toString().replace("-", "") }))
    })
    r(v + "invitation/sms", true) { c ->
        val phones = c.b.s("users").split(',', ';', ' ', '\n', '"', '[', ']').map { normMobile(it) }.filter { it.length >= 5 }.distinct()
        if (phones.isEmpty()) fail("没有可邀请的号码")
        phones.forEach { invitations += c.me.id to it }; Reply(200, null, "已向 ${phones.size} 位好友发送邀请")
    }
    // ---- equipment, catalogue, search, suppliers ----
    r(v + "equipment/categories", false) { _ ->
        categories.mapIndexed { n, p -> mapOf("index" to n, "uid" to p.uid, "title" to p.title, "isSelected" to 0,
            "children" to p.children.map { mapOf("uid" to it.uid, "parent" to p.uid, "isSelected" to false, "title" to it.title) }) }
    }
    r(v + "equipment/brands", false) { _ -> seed.brands.map { mapOf("id" to it.id, "name" to it.name, "isChoose" to false, "logo" to it.logo) } }
    r(v + "equipment/list", false) { c -> equipmentList(c) }
    r(v + "equipment/detail", false) { c ->
        val id = c.b.i("id", "equipment_id")
        val i = items[id]?.takeIf { it.kind != "want" || it.owner == c.user?.id }
            ?: users[id]?.let { u -> items.values.filter { it.owner == u.id && it.is_released == 1 && it.kind != "want" }.maxByOrNull { it.pv } }
            ?: fail("设备不存在", 404)
        i.pv++; detail(i, c.user)
    }
    r(v + "equipment/add", true) { c ->
        val auction = c.b.i("is_auction") == 1 || c.b.has("auction_endtime")
        val i = Item(nextId("item"), c.me.id, 1, if (auction) "auction" else "sale", created = now)
        applyItem(i, c.b)
        if (auction) {
            val inc = c.b.str("price_increase")?.toDoubleOrNull() ?: 0.0
            if (inc <= 0) fail("请输入加价幅度")
            i.start = parseTime(c.b.s("auction_starttime")) ?: fail("拍卖开始时间格式不正确")
            i.end = parseTime(c.b.s("auction_endtime")) ?: fail("拍卖结束时间格式不正确")
            if (i.end <= i.start) fail("拍卖结束时间须晚于开始时间")
            i.price_increase = money(inc)
        }
        items[i.id] = i; Reply(200, mapOf("id" to i.id), "发布成功")
    }
    r(v + "equipment/edit", true) { c ->
        val i = own(c, c.b.i("id", "equipment_id"))
        val copy = Gson().fromJson(Gson().toJson(i), Item::class.java)    // a refused edit leaves the item as it was
        applyItem(copy, c.b); items[i.id] = copy; Reply(200, null, "修改成功")
    }
    r(v + "equipment/delete", true) { c ->
        val i = own(c, c.b.i("id", "equipment_id")); items.remove(i.id); favorites.removeIf { it.second == i.id }; Reply(200, null, "删除成功")
    }
    r(v + "equipment/top", true) { c ->
        val i = own(c, c.b.i("id")); i.is_top = if (c.b.i("status", "is_top", "value", "type") == 1) 1 else 0
        Reply(200, null, if (i.is_top == 1) "置顶成功" else "已取消置顶")
    }
    r(v + "equipment/release", true) { c ->
        val i = own(c, c.b.i("id")); i.is_released = if (c.b.i("status", "is_released", "value", "type") == 1) 1 else 0
        Reply(200, null, if (i.is_released == 1) "已上架" else "已下架")
    }
    r(v + "equipment/mine", true) { c ->
        items.values.filter { it.owner == c.me.id && it.kind != "want" && (c.b.i("is_auction") != 1 || it.kind == "auction") }
            .sortedByDescending { it.created }.map { row(it) }
    }
    r(v + "equipment/sell", true) { c -> contactItem(c, "sell") }
    r(v + "equipment/buy", true) { c -> contactItem(c, "want") }
    r(v + "equipment/want", true) { c -> raw(items.values.filter { it.owner == c.me.id && it.kind == "want" }.sortedByDescending { it.created }.map { row(it) }) }
    r(v + "equipment/property/save", true) { c ->
        val i = item(c.b.i("equipment_id", "id")); val pid = c.b.i("property_id")
        val value = c.b.s("property_value").ifEmpty { fail("参数不能为空") }
        val title = mapOf(5 to "序列号", 33 to "SPC")[pid] ?: fail("不支持的属性")
        i.props.removeIf { it.id == pid }; i.props += Prop(pid, title, value); Reply(200, null, "${title}添加成功")
    }
    r(v + "equipment/suggest", false) { _ ->
        raw(items.values.filter { it.type == 2 && it.is_released == 1 }.sortedWith(compareBy({ -it.is_top }, { -it.pv })).take(8).map {
            val s = users[it.owner]
            mapOf("id" to it.id.toString(), "category_name" to (leaf[it.category_id]?.first ?: ""), "product_image" to row(it)["image"],
                "product_name" to it.title, "supplier_id" to it.owner, "supplier_name" to displayName(s), "supplier_logo" to avatar(s))
        })
    }
    r(v + "equipment/favorite/add", true) { c -> val i = item(c.b.i("id", "equipment_id")); favorites += c.me.id to i.id; Reply(200, null, "收藏成功") }
    r(v + "equipment/favorite/del", true) { c -> favorites -= c.me.id to c.b.i("id", "equipment_id"); Reply(200, null, "已取消收藏") }
    r(v + "equipment/favorite/mine", true) { c -> favorites.filter { it.first == c.me.id }.reversed().mapNotNull { items[it.second] }.map { row(it) } }
    r(v + "search/suggest/keywords", false) { c ->
        val k = c.b.s("keyword")
        if (k.isNotEmpty()) keywords[k] = (keywords[k] ?: 0) + 1
        mapOf("keywords" to keywords.keys.filter { k.isNotEmpty() && it.contains(k, true) }.take(10))
    }
    r(v + "search/hot/keywords", false) { _ -> mapOf("keywords" to keywords.entries.sortedByDescending { it.value }.take(10).map { it.key }) }
    r(v + "supplier/info", false) { c ->
        val u = supplierOf(c.b.i("id", "supplier_id", "equipment_id")) ?: fail("供应商不存在", 404); val s = u.supplier ?: Supplier()
        linkedMapOf("id" to u.id, "name" to displayName(u), "image" to avatar(u), "certification" to s.certification,
            "membership_years" to s.membership_years, "follower" to s.follower, "subscribed" to if (c.user == null) 0 else 2,
            "hot_keywords" to s.hot_keywords, "telephone" to s.telephone.ifEmpty { u.telephone }, "company_introduction" to s.company_introduction,
            "company_information" to s.company_information.ifEmpty { u.description }, "certification_information" to s.certification_information,
            "email" to s.email.ifEmpty { u.email }, "city" to s.city.ifEmpty { u.address })
    }
    // ---- auctions and orders ----
    r(v + "auction/bid/list", false) { c -> bidList(c) }
    r(v + "auction/bid/new", true) { c -> bidNew(c) }
    r(v + "order/buy", true) { c -> orders.values.filter { it.buyer == c.me.id }.sortedByDescending { it.created }.map { orderOut(it) } }
    r(v + "order/sell", true) { c ->
        orders.values.filter { it.seller == c.me.id }.sortedByDescending { it.created }.map { o ->
            orderOut(o).filterKeys { it in setOf("order_id", "equipment_id", "title", "image", "price", "time", "status") } }
    }
    r(v + "order/detail", true) { c ->
        val o = orders[c.b.i("id", "order_id")]?.takeIf { c.me.id == it.buyer || c.me.id == it.seller } ?: fail("订单不存在", 404)
        val s = users[o.seller]
        linkedMapOf("seller" to mapOf("name" to displayName(s), "avatar" to avatar(s)), "image" to orderOut(o)["image"],
            "total_amount" to money(o.price + o.shipping), "shipping_amount" to money(o.shipping), "status_id" to o.status,
            "status_text" to status(o), "payment_endtime" to fmt(o.pay_end), "history" to o.history.reversed())
    }
    r(v + "order/remind", true) { c ->
        val waiting = orders.values.filter { it.buyer == c.me.id && it.status == 30 }
        if (waiting.isEmpty()) fail("暂无待发货的订单")
        waiting.forEach { o ->
            o.history += Hist("买家催促发货", "已提醒卖家尽快发货。", fmt(now, "yyyy-MM-dd HH:mm:ss"))
            notify(o.seller, "买家催促发货", "订单 ${o.id}（${items[o.item]?.title ?: ""}）的买家提醒您尽快发货。")
        }
        Reply(200, null, "已提醒卖家发货")
    }
    // ---- shipping addresses ----
    r(v + "shippingaddress/list", true) { c -> addresses.values.filter { it.user == c.me.id }.sortedByDescending { it.is_default }.map { addressOut(it, false) } }
    r(v + "shippingaddress/info", true) { c -> addressOut(myAddress(c), true) }
    r(v + "shippingaddress/add", true) { c -> saveAddress(c, Address(nextId("address"), c.me.id)) }
    r(v + "shippingaddress/edit", true) { c -> saveAddress(c, myAddress(c)) }
    r(v + "shippingaddress/del", true) { c ->
        val a = myAddress(c); addresses.remove(a.id)
        if (a.is_default == 1) addresses.values.firstOrNull { it.user == c.me.id }?.is_default = 1
        Reply(200, null, "删除成功")
    }
    // ---- news ----
    r(v + "news/category", false) { _ -> seed.news_categories }
    r(v + "news/list", false) { c ->
        val cat = c.b.i("category_id", "type", "id")
        seed.news.filter { cat <= 0 || it.category_id == cat }.sortedByDescending { it.date }
            .page(c.b.i("page", "offset"), c.b.i("page_size", "limit", "pageSize").takeIf { it > 0 } ?: 10).map { newsOut(it) }
    }
    r(v + "news/detail", false) { c -> val a = seed.news.firstOrNull { it.id == c.b.i("id") } ?: fail("资讯不存在", 404); a.hit++; newsOut(a) }
    // ---- ads and banners ----
    r(v + "ad/home/banner", false) { _ -> banners("home_banner") }
    r(v + "ad/home/recommend", false) { _ -> banners("home_recommend") }
    r(v + "ad/equipment/buy", false) { _ -> banners("equipment_buy") }
    r(v + "ad/message/recommend", false) { _ -> banners("message_recommend") }
    r(v + "ad/complex/recommend", false) { _ -> banners("complex_recommend") }
    r(v + "ad/position", false) { c ->
        val p = seed.ad_positions.firstOrNull { it.id == c.b.i("id", "position", "code", "ad_code") } ?: fail("广告位不存在", 404)
        mapOf("title" to p.title, "duration" to (p.duration ?: seed.ad_durations))
    }
    r(v + "ad/show", false) { c ->
        val slot = c.b.i("id", "position", "code", "ad_code"); impressions[slot] = (impressions[slot] ?: 0) + 1
        // an empty slot: null for the two banners (the app then shows the default banner), otherwise a
        // "for rent" tile whose empty link makes a tap open the ad request form
        val live = seed.ads.get(slot.toString())?.takeIf { it.isJsonArray && it.asJsonArray.size() > 0 }
        raw(live ?: if (slot <= 2) null else listOf(mapOf("type" to "vacant", "title" to "广告位招租", "image" to "@/media/ad-vacant-$slot.png", "link" to "")))
    }
    r(v + "ad/add", false) { c ->
        val b = c.b
        if (b.s("applicant_name").isEmpty()) fail("单位不能为空"); if (b.s("applicant_telephone").isEmpty()) fail("联系方式不能为空")
        val pos = seed.ad_positions.firstOrNull { it.id == b.i("position") } ?: fail("广告位不存在")
        if (b.i("duration") <= 0) fail("请选择投放时长")
        adRequests += linkedMapOf("id" to adRequests.size + 1, "user" to c.user?.id, "position" to pos.id, "duration" to b.i("duration"),
            "applicant_name" to b.s("applicant_name"), "applicant_telephone" to b.s("applicant_telephone"),
            "applicant_email" to b.s("applicant_email"), "status" to "待审核", "created" to fmt(now))
        c.user?.let { notify(it.id, "广告申请已提交", "您申请的「${pos.title}」（${b.i("duration")}个月）已提交，等待审核。") }
        Reply(200, null, "提交成功")
    }
    // ---- notifications, devices, geo and common data ----
    r(v + "notification/list", true) { c ->
        // MessageFragment asks for MessageListBody(0, 1, 20): page 0 and page 1 both mean the first page
        val size = c.b.i("page_size", "limit", "size").takeIf { it > 0 } ?: 20
        val page = notes.filter { it.user == c.me.id }.sortedByDescending { it.id }.page(c.b.i("page") - 1, size)
        page.map { mapOf("id" to it.id, "date" to it.date, "title" to it.title, "description" to it.description, "is_read" to it.is_read) }
            .also { page.forEach { it.is_read = 1 } }
    }
    r(v + "notification/registerDevice", false) { c ->
        val key = c.b.s("device_token").ifEmpty { "anonymous-${c.user?.id ?: 0}" }
        devices[key] = mapOf("device_type" to c.b.s("device_type"), "provider" to c.b.s("provider"), "user" to c.user?.id); null
    }
    r(v + "data/global", false) { _ -> seed.common }
    r(v + "data/countries", false) { _ -> mapOf("countries" to seed.countries.map { mapOf("code" to it.code, "name" to it.name, "isChecked" to false, "phonecode" to it.phonecode) }) }
    r(v + "data/provinces", false) { c ->
        mapOf("provinces" to seed.provinces.filter { it.country.equals(c.b.s("country"), true) }
            .map { mapOf("id" to it.id, "parent_id" to 0, "type" to 1, "isChecked" to false, "name" to it.name, "code" to it.code) })
    }
    r(v + "data/cities", false) { c -> mapOf("cities" to seed.cities.filter { it.parent == c.b.i("province") }.map { mapOf("id" to it.id, "isChecked" to false, "name" to it.name) }) }
    r(v + "data/regions", false) { _ -> mapOf("regions" to seed.regions) }
}

val MIME = mapOf("png" to "image/png", "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "gif" to "image/gif", "webp" to "image/webp",
    "bmp" to "image/bmp", "pdf" to "application/pdf", "mp4" to "video/mp4", "bin" to "application/octet-stream")
