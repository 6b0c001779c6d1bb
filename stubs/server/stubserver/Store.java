// Stand-in for the app's backend: the state and the work behind each endpoint, written from the
// app's callers (ProxyProtocol, the data sources and the screens that read the answers), for
// tests and local runs. Loaded from seed.json, then kept in memory.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {
	/** A refusal: answered with this errorCode and memo. */
	static class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Refusal(int code, String memo) {
			super(memo);
			this.code = code;
		}
	}

	static final int kBadRequest = 101, kNoLogin = 102, kNotFound = 103, kBadState = 106;
	static final int kPending = 0, kPlaced = 1, kHistory = 2;
	static final int kTableIdle = 0, kTableUsed = 2;

	final List<JSONObject> restaurants = new ArrayList<>(), cookbooks = new ArrayList<>(),
			tables = new ArrayList<>(), users = new ArrayList<>(), orders = new ArrayList<>();
	final Map<String, String> sessions = new HashMap<>(); // clientSessionId -> userId
	final Map<String, byte[]> uploads = new HashMap<>(); // image name -> bytes
	private int lastOrderId = 0, lastUpload = 0;
	/** Base of image URLs, set for each request from its Host header (calls hold the lock). */
	String base = "";

	Store(JSONObject seed) {
		String[] names = {"restaurants", "cookbooks", "tables", "users", "orders"};
		List<?>[] lists = {restaurants, cookbooks, tables, users, orders};
		for (int i = 0; i < names.length; i++) {
			JSONArray arr = seed.optJSONArray(names[i]);
			for (int j = 0; arr != null && j < arr.length(); j++) {
				@SuppressWarnings("unchecked")
				List<JSONObject> list = (List<JSONObject>) lists[i];
				list.add(arr.optJSONObject(j));
			}
		}
		for (JSONObject o : orders) {
			lastOrderId = Math.max(lastOrderId, o.optInt("orderId"));
		}
	}

	// ---- lookups and rendering ----

	static JSONObject byInt(List<JSONObject> list, String key, int value) {
		for (JSONObject o : list) {
			if (o.has(key) && o.optInt(key) == value) {
				return o;
			}
		}
		return null;
	}

	static JSONObject byStr(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	static JSONObject copy(JSONObject o) {
		try {
			return o == null ? null : new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	String url(String name) {
		return name == null || name.length() == 0 || name.startsWith("http") ? name : base + "/images/" + name;
	}

	/** One page of a list: {list, cursor}, cursor being where the next page starts. */
	static JSONObject page(List<JSONObject> all, Map<String, String> q) throws JSONException {
		int cursor = Math.max(0, toInt(q.get("cursor"), 0));
		int count = toInt(q.containsKey("count") ? q.get("count") : q.get("pagecount"), 30);
		JSONArray list = new JSONArray();
		for (int i = cursor; i < all.size() && i < cursor + Math.max(count, 0); i++) {
			list.put(all.get(i));
		}
		return new JSONObject().put("list", list).put("cursor", cursor + list.length());
	}

	static int toInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	JSONObject restaurant(int restId) {
		JSONObject r = byInt(restaurants, "restId", restId);
		if (r == null) {
			throw new Refusal(kNotFound, "餐厅不存在");
		}
		return r;
	}

	int freeTables(int restId) {
		int n = 0;
		for (JSONObject t : tables) {
			n += t.optInt("restId") == restId && t.optInt("status") == kTableIdle ? 1 : 0;
		}
		return n;
	}

	JSONObject restItem(JSONObject r) throws JSONException {
		int restId = r.optInt("restId");
		JSONObject o = new JSONObject().put("restId", restId).put("name", r.optString("name"));
		o.put("image", url(r.optJSONArray("images").optString(0))).put("averageCost", r.optInt("averageCost"));
		o.put("tableNumber", freeTables(restId)).put("distance", r.optInt("distance"));
		for (String key : new String[] {"shopType", "shopHours", "address", "phone", "description"}) {
			o.put(key, r.optString(key));
		}
		return o;
	}

	JSONObject dishItem(JSONObject d) throws JSONException {
		return new JSONObject().put("id", d.optInt("id")).put("cookName", d.optString("cookName"))
				.put("cookTypeName", d.optString("cookTypeName")).put("money", d.optDouble("money"))
				.put("image", url(d.optString("image")));
	}

	JSONObject tableItem(JSONObject t) throws JSONException {
		return new JSONObject().put("tableId", t.optInt("tableId")).put("restId", t.optInt("restId"))
				.put("tableNumber", t.optInt("tableNumber")).put("type", t.optInt("type"))
				.put("capacity", t.optInt("capacity")).put("status", t.optInt("status"));
	}

	JSONObject orderItem(JSONObject o) throws JSONException {
		JSONObject t = byInt(tables, "tableId", o.optInt("tableId"));
		int totalNum = 0;
		double price = 0;
		JSONArray items = o.optJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.optJSONObject(i);
			totalNum += it.optInt("number");
			price += byInt(cookbooks, "id", it.optInt("cookbookId")).optDouble("money") * it.optInt("number");
		}
		JSONObject r = new JSONObject().put("orderId", o.optInt("orderId")).put("orderNumber", o.optString("orderNumber"))
				.put("createdDate", o.optString("createdDate")).put("status", o.optInt("status"))
				.put("totalNum", totalNum).put("price", Math.round(price * 100) / 100.0)
				.put("restId", o.optInt("restId")).put("name", restaurant(o.optInt("restId")).optString("name"))
				.put("tableId", t.optInt("tableId")).put("tableNumber", t.optInt("tableNumber"))
				.put("capacity", t.optInt("capacity"));
		return r.put("invoiceTitle", o.optString("invoiceTitle")).put("description", o.optString("description"));
	}

	/** The order with its dishes grouped by category: items [{type, list: dishes with number}]. */
	JSONObject orderDetail(JSONObject o) throws JSONException {
		Map<String, JSONArray> groups = new LinkedHashMap<>();
		JSONArray items = o.optJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.optJSONObject(i);
			JSONObject dish = byInt(cookbooks, "id", it.optInt("cookbookId"));
			String type = dish.optString("cookTypeName");
			if (!groups.containsKey(type)) {
				groups.put(type, new JSONArray());
			}
			groups.get(type).put(dishItem(dish).put("number", it.optInt("number")));
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
			list.put(new JSONObject().put("type", g.getKey()).put("list", g.getValue()));
		}
		return orderItem(o).put("items", list);
	}

	// ---- users and sessions ----

	JSONObject who(String token) {
		String userId = token == null ? null : sessions.get(token);
		return userId == null ? null : byStr(users, "userId", userId);
	}

	JSONObject need(String token) {
		JSONObject u = who(token);
		if (u == null) {
			throw new Refusal(kNoLogin, "请先登录");
		}
		return u;
	}

	static boolean isWaiter(JSONObject u) {
		return u.optInt("type") == 1;
	}

	/** The orders a user sees: a customer's own, or all of a waiter's restaurant. */
	List<JSONObject> scope(JSONObject u) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : orders) {
			if (isWaiter(u) ? o.optInt("restId") == u.optInt("restId") : o.optString("userId").equals(u.optString("userId"))) {
				list.add(o);
			}
		}
		return list;
	}

	JSONObject userInfo(JSONObject u, String token) throws JSONException {
		int[] counts = new int[3];
		for (JSONObject o : scope(u)) {
			counts[o.optInt("status")]++;
		}
		JSONObject r = new JSONObject().put("clientSessionId", token).put("userId", u.optString("userId"))
				.put("userName", u.optString("userName")).put("phone", u.optString("phone"))
				.put("picture", url(u.optString("picture"))).put("invoiceTitle", u.optString("invoiceTitle"))
				.put("type", u.optInt("type")).put("noOrderNum", counts[kPending]).put("orderedNum", counts[kPlaced])
				.put("orderHistory", counts[kHistory]).put("myFavorite", u.optJSONArray("favorites").length());
		if (u.has("restId")) {
			r.put("restId", u.optInt("restId")).put("restName", u.optString("restName"));
		}
		return r;
	}

	JSONObject login(JSONObject body) throws JSONException {
		JSONObject u = byStr(users, "userId", body.optString("userId"));
		if (u == null || !u.optString("password").equals(body.optString("password"))) {
			throw new Refusal(kBadRequest, "账号或密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, u.optString("userId"));
		return userInfo(u, token);
	}

	JSONObject register(JSONObject body) throws JSONException {
		String userId = body.optString("userId").trim(), password = body.optString("password");
		String userName = body.optString("userName").trim();
		if (userId.length() == 0 || password.length() == 0 || userName.length() == 0) {
			throw new Refusal(kBadRequest, "昵称、账号或密码不能为空");
		}
		if (byStr(users, "userId", userId) != null) {
			throw new Refusal(kBadRequest, "该账号已被注册");
		}
		users.add(new JSONObject().put("userId", userId).put("password", password).put("userName", userName)
				.put("phone", "").put("picture", "").put("invoiceTitle", "").put("type", 0)
				.put("favorites", new JSONArray()));
		return new JSONObject().put("userId", userId).put("userName", userName);
	}

	JSONObject modify(String token, JSONObject body) throws JSONException {
		JSONObject u = need(token);
		String[][] fields = {{"userName", "姓名"}, {"phone", null}, {"password", "密码"}, {"invoiceTitle", "发票抬头"}};
		for (String[] f : fields) {
			if (body.has(f[0]) && f[1] != null && body.optString(f[0]).trim().length() == 0) {
				throw new Refusal(kBadRequest, f[1] + "不能为空");
			}
		}
		for (String[] f : fields) {
			if (body.has(f[0])) {
				u.put(f[0], body.optString(f[0]));
			}
		}
		return userInfo(u, token);
	}

	JSONObject uploadPortrait(String token, byte[] data) throws JSONException {
		JSONObject u = need(token);
		String ext = data == null || data.length < 4 ? null
				: (data[0] & 0xff) == 0x89 && data[1] == 'P' ? "png"
				: (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8 ? "jpg" : null;
		if (ext == null) {
			throw new Refusal(kBadRequest, "未收到有效的图片文件");
		}
		String name = "portrait_" + (++lastUpload) + "." + ext;
		uploads.put(name, data);
		u.put("picture", name);
		return new JSONObject().put("picture", url(name));
	}

	// ---- restaurants, favourites, menus, tables ----

	JSONObject restaurants(Map<String, String> q, String keyword) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject r : restaurants) {
			if (keyword == null || r.optString("name").contains(keyword) || r.optString("shopType").contains(keyword)) {
				list.add(restItem(r));
			}
		}
		return page(list, q);
	}

	JSONObject restaurantDetail(String token, int restId) throws JSONException {
		JSONObject r = restaurant(restId), u = who(token);
		JSONArray images = new JSONArray(), src = r.optJSONArray("images");
		for (int i = 0; i < src.length(); i++) {
			images.put(url(src.optString(i)));
		}
		return restItem(r).put("images", images).put("isFavorite", u != null && favoriteIndex(u, restId) >= 0);
	}

	static int favoriteIndex(JSONObject u, int restId) {
		JSONArray fav = u.optJSONArray("favorites");
		for (int i = 0; i < fav.length(); i++) {
			if (fav.optInt(i) == restId) {
				return i;
			}
		}
		return -1;
	}

	JSONObject collect(String token, JSONObject body, boolean on) throws JSONException {
		JSONObject u = need(token);
		int restId = restaurant(body.optInt("restId")).optInt("restId");
		int at = favoriteIndex(u, restId);
		if (on == (at >= 0)) {
			throw new Refusal(kBadState, on ? "已收藏该餐厅" : "尚未收藏该餐厅");
		}
		JSONArray old = u.optJSONArray("favorites"), fav = new JSONArray();
		for (int i = 0; i < old.length(); i++) {
			if (i != at) {
				fav.put(old.optInt(i));
			}
		}
		if (on) {
			fav.put(restId);
		}
		u.put("favorites", fav);
		return new JSONObject().put("restId", restId).put("isFavorite", on);
	}

	JSONObject myCollection(String token, Map<String, String> q) throws JSONException {
		JSONArray fav = need(token).optJSONArray("favorites");
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < fav.length(); i++) {
			list.add(restItem(restaurant(fav.optInt(i))));
		}
		return page(list, q);
	}

	/** A page of the menu's dishes, grouped into categories {type, list}. */
	JSONObject cookbooks(Map<String, String> q) throws JSONException {
		int restId = restaurant(toInt(q.get("restId"), -1)).optInt("restId");
		List<JSONObject> dishes = new ArrayList<>();
		for (JSONObject d : cookbooks) {
			if (d.optInt("restId") == restId) {
				dishes.add(dishItem(d));
			}
		}
		JSONObject page = page(dishes, q);
		JSONArray flat = page.optJSONArray("list"), cats = new JSONArray();
		JSONObject cat = null;
		for (int i = 0; i < flat.length(); i++) {
			JSONObject d = flat.optJSONObject(i);
			if (cat == null || !cat.optString("type").equals(d.optString("cookTypeName"))) {
				cat = new JSONObject().put("type", d.optString("cookTypeName")).put("list", new JSONArray());
				cats.put(cat);
			}
			cat.optJSONArray("list").put(d);
		}
		return page.put("list", cats);
	}

	JSONObject tables(Map<String, String> q) throws JSONException {
		int restId = restaurant(toInt(q.get("restId"), -1)).optInt("restId");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject t : tables) {
			if (t.optInt("restId") == restId) {
				list.add(tableItem(t));
			}
		}
		return page(list, q);
	}

	/** The waiter's restaurant's tables; a used one carries its open order's orderId. */
	JSONObject tables4waiter(String token, Map<String, String> q) throws JSONException {
		JSONObject u = need(token);
		if (!isWaiter(u)) {
			throw new Refusal(kBadRequest, "仅服务员可以查看台面状态");
		}
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject t : tables) {
			if (t.optInt("restId") == u.optInt("restId")) {
				JSONObject item = tableItem(t), open = openOrder(t.optInt("tableId"), null);
				list.add(open == null ? item : item.put("orderId", open.optInt("orderId")));
			}
		}
		return page(list, q);
	}

	JSONObject scan(String code) throws JSONException {
		JSONObject t = byStr(tables, "code", code);
		if (t == null || code.length() == 0) {
			throw new Refusal(kNotFound, "无法识别的二维码");
		}
		return restItem(restaurant(t.optInt("restId"))).put("tableId", t.optInt("tableId"))
				.put("tableNumber", t.optInt("tableNumber")).put("capacity", t.optInt("capacity"))
				.put("type", t.optInt("type")).put("status", t.optInt("status"));
	}

	// ---- orders ----

	JSONObject openOrder(int tableId, JSONObject except) {
		for (JSONObject o : orders) {
			if (o != except && o.optInt("tableId") == tableId && o.optInt("status") != kHistory) {
				return o;
			}
		}
		return null;
	}

	void freeTable(int tableId, JSONObject closing) throws JSONException {
		JSONObject t = byInt(tables, "tableId", tableId);
		if (t != null && openOrder(tableId, closing) == null) {
			t.put("status", kTableIdle);
		}
	}

	/** The table an order goes to: of the given restaurant (and the waiter's), and free. */
	JSONObject takeTable(JSONObject u, int tableId, int restId, JSONObject current) throws JSONException {
		JSONObject t = byInt(tables, "tableId", tableId);
		if (t == null) {
			throw new Refusal(kNotFound, "台面不存在");
		}
		if ((restId != 0 && t.optInt("restId") != restId) || (isWaiter(u) && t.optInt("restId") != u.optInt("restId"))) {
			throw new Refusal(kBadRequest, "该台面不属于此餐厅");
		}
		if (t != current && t.optInt("status") == kTableUsed) {
			throw new Refusal(kBadState, "该台面已被占用，请选择其他台面");
		}
		return t;
	}

	/** items [{cookbookId, number}]: dishes of the restaurant; a missing or zero number counts 1. */
	JSONArray items(JSONObject body, int restId) throws JSONException {
		JSONArray in = body.optJSONArray("items"), out = new JSONArray();
		for (int i = 0; in != null && i < in.length(); i++) {
			JSONObject it = in.optJSONObject(i);
			JSONObject dish = it == null ? null : byInt(cookbooks, "id", it.optInt("cookbookId"));
			if (dish == null || dish.optInt("restId") != restId) {
				throw new Refusal(kBadRequest, "菜品不存在");
			}
			out.put(new JSONObject().put("cookbookId", dish.optInt("id")).put("number", Math.max(1, it.optInt("number"))));
		}
		if (out.length() == 0) {
			throw new Refusal(kBadRequest, "您还未选择任何菜品");
		}
		return out;
	}

	static String remark(JSONObject body) {
		String mark = body.optString("markContent");
		return mark.length() > 0 ? mark : body.optString("description");
	}

	JSONObject newOrder(String token, JSONObject body) throws JSONException {
		JSONObject u = need(token);
		JSONObject t = takeTable(u, body.optInt("tableId"), body.optInt("resId"), null);
		int restId = t.optInt("restId");
		JSONArray items = items(body, restId);
		Date now = new Date();
		int orderId = ++lastOrderId;
		JSONObject o = new JSONObject().put("orderId", orderId)
				.put("orderNumber", new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%04d", orderId))
				.put("createdDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now))
				.put("userId", u.optString("userId")).put("restId", restId).put("tableId", t.optInt("tableId"))
				.put("status", isWaiter(u) ? kPlaced : kPending).put("invoiceTitle", body.optString("invoiceTitle"))
				.put("description", remark(body)).put("urgeCount", 0).put("items", items);
		orders.add(o);
		t.put("status", kTableUsed);
		return orderDetail(o);
	}

	JSONObject order(JSONObject u, int orderId) {
		JSONObject o = byInt(scope(u), "orderId", orderId);
		if (o == null) {
			throw new Refusal(kNotFound, "订单不存在");
		}
		return o;
	}

	JSONObject updateOrder(String token, JSONObject body) throws JSONException {
		JSONObject u = need(token), o = order(u, body.optInt("orderId"));
		if (o.optInt("status") == kHistory) {
			throw new Refusal(kBadState, "历史订单不能修改");
		}
		int oldTable = o.optInt("tableId");
		JSONObject t = takeTable(u, body.optInt("tableId"), o.optInt("restId"), byInt(tables, "tableId", oldTable));
		if (body.optInt("resId") != 0 && body.optInt("resId") != o.optInt("restId")) {
			throw new Refusal(kBadRequest, "订单不属于此餐厅");
		}
		o.put("items", items(body, o.optInt("restId"))).put("tableId", t.optInt("tableId"));
		if (body.has("invoiceTitle")) {
			o.put("invoiceTitle", body.optString("invoiceTitle"));
		}
		if (body.has("description") || body.has("markContent")) {
			o.put("description", remark(body));
		}
		freeTable(oldTable, null);
		t.put("status", kTableUsed);
		return orderDetail(o);
	}

	/** cancel (pending), urge (placed), finish (placed, to history), delete (history). */
	JSONObject orderAction(String token, String action, JSONObject body) throws JSONException {
		JSONObject o = order(need(token), body.optInt("orderId"));
		int status = o.optInt("status");
		switch (action) {
		case "cancel":
			check(status == kPending, "只有待下单的订单可以取消");
			orders.remove(o);
			freeTable(o.optInt("tableId"), o);
			break;
		case "urge":
			check(status == kPlaced, "只有已下单的订单可以催菜");
			o.put("urgeCount", o.optInt("urgeCount") + 1);
			break;
		case "finish":
			check(status == kPlaced, "只有已下单的订单可以结账");
			o.put("status", kHistory);
			freeTable(o.optInt("tableId"), o);
			break;
		default: // delete
			check(status == kHistory, "只有历史订单可以删除");
			orders.remove(o);
		}
		return new JSONObject().put("orderId", o.optInt("orderId")).put("status", o.optInt("status"))
				.put("urgeCount", o.optInt("urgeCount"));
	}

	static void check(boolean ok, String memo) {
		if (!ok) {
			throw new Refusal(kBadState, memo);
		}
	}

	JSONObject ordersPage(String token, Map<String, String> q) throws JSONException {
		JSONObject u = need(token);
		int type = toInt(q.get("type"), -1);
		if (type < kPending || type > kHistory) {
			throw new Refusal(kBadRequest, "订单类型无效");
		}
		List<JSONObject> list = new ArrayList<>();
		List<JSONObject> mine = scope(u);
		for (int i = mine.size() - 1; i >= 0; i--) { // newest first
			if (mine.get(i).optInt("status") == type) {
				list.add(orderItem(mine.get(i)));
			}
		}
		return page(list, q);
	}
}
