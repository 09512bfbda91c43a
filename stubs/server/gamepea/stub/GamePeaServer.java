/*
 * Stands in for the GamePea web service (AttributeKeys.REAL_URL_SERVICE_PATH): every route that
 * GamePeaServicePush and NewBaiduPushApi call, the apk files the game pages link to, a small PNG
 * for any /uploads/ path, and the
 * snapshot upload host (/phoneUpdatePhoto/servlet/GetSnapshot). Its data starts from seed.json
 * beside it and changes as the app calls it. Requests are handled one at a time.
 */
package gamepea.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talsalin.gamepea.domain.FriendsApplyStaus;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The tables in data are changed in memory only, so every change made by the app lasts until the
 * next start(), which reloads seed.json. No executor is set on the HttpServer, so fields such as
 * data and uploadCount are used without locks.
 */
public class GamePeaServer {

	/** Rows per page; pages count from 1. */
	public static final int PAGE_SIZE = 10;
	/**
	 * Each row of the applies table holds one of these as its status. An application starts at
	 * WAIT and moves to AGREED once, in addFriends.
	 */
	private static final int WAIT = FriendsApplyStaus.WAIT.getCode(), AGREED = 1;

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private HttpServer server;
	/**
	 * This is the parsed seed. route reads and writes its arrays users, applies, friends, games,
	 * articles and giftbags, and its version value.
	 */
	private JsonObject data;
	private String base;
	private Path uploads;
	/**
	 * This count is not reset by start(), so snapshot names keep rising across restarts of one
	 * instance.
	 */
	private int uploadCount;

	/**
	 * Starts on 127.0.0.1 at a free port, points gamepea.service.url (this base URL) and
	 * gamepea.snapshot.url (its host) at it, and returns the base URL, ending with "/".
	 */
	public String start() throws IOException {
		return start(0);
	}

	/** As start(), at this port (0: a free one), e.g. to come back where the app last found it. */
	public String start(int port) throws IOException {
		// Every start replaces data with a fresh copy of the seed. A missing resource fails here
		// with this message, before any socket is opened.
		try (Reader in = new InputStreamReader(Objects.requireNonNull(GamePeaServer.class.getResourceAsStream("seed.json"),
				"gamepea/stub/seed.json is not on the class path"), UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		// The backlog of 0 lets the system choose its own default. Port 0 lets the OS pick the
		// port, which is why the real port is read back from getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		String host = "http://127.0.0.1:" + server.getAddress().getPort();
		base = host + "/";
		// These properties are set only after the server is listening, so a reader of them can
		// connect at once.
		System.setProperty("gamepea.service.url", base);
		System.setProperty("gamepea.snapshot.url", host);
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	/** Test-only: the newest version that checkversion answers. */
	public void setVersion(String version) {
		data.addProperty("version", version);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		// The body is read in full before dispatch, even for routes that ignore it.
		byte[] body = ex.getRequestBody().readAllBytes(), out;
		int status = 200;
		try {
			// The route strips "/apk/", so "/apk/a.apk" gives "a.apk", and apk() adds the prefix
			// back to match downurl.
			if (path.startsWith("/apk/")) {
				out = apk(path.substring(5));
			} else if (path.startsWith("/uploads/")) {
				out = png();
			} else if (path.equals("/phoneUpdatePhoto/servlet/GetSnapshot")) {
				out = snapshot(ex.getRequestHeaders().getFirst("Content-Type"), body);
			} else {
				String text = new String(body, UTF_8);
				// A blank body counts as no parameters. A body that is not a JSON object throws
				// here and is answered with 400.
				JsonObject p = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
				// The route name is the path without its leading slash, as "/login" gives "login".
				// A null from route is written as the JSON text null.
				out = gson.toJson(route(path.substring(1), p)).getBytes(UTF_8);
			}
		} catch (RuntimeException e) {
			// NoSuchElementException comes from an unknown route or from a failed Optional.get()
			// on a missing row, which gives 404. Any other runtime error, such as a missing
			// pageNum, gives 400. An IOException is not caught here.
			status = e instanceof NoSuchElementException ? 404 : 400;
			out = String.valueOf(e).getBytes(UTF_8);
		}
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Object route(String method, JsonObject p) {
		switch (method) {
		case "login":
			JsonObject login = userByEmail(str(p, "useremail"));
			// A wrong password or an unknown email gives null. A match gives the user row without
			// its password.
			return login != null && str(login, "password").equals(str(p, "password")) ? member(login) : null;
		case "register":
			if (userByEmail(str(p, "useremail")) != null) {
				return result(1, "该邮箱已被注册");
			}
			JsonObject user = p.deepCopy();
			user.addProperty("id", nextId("users"));
			user.addProperty("nick", str(p, "useremail").split("@")[0]);
			user.addProperty("userimage", "");
			data.getAsJsonArray("users").add(user);
			JsonObject registered = result(0, "注册成功");
			registered.add("result", member(user));
			return registered;
		case "findFriends":
			return rows("users").filter(u -> friends(str(p, "id"), str(u, "id"))).map(this::member).collect(Collectors.toList());
		case "findFriendsApply":
			// This lists every application addressed to the user, whatever its status, each
			// described by its sender.
			return rows("applies").filter(a -> str(a, "to").equals(str(p, "id"))).map(this::applyUser).collect(Collectors.toList());
		case "applyFriendsByEmail":
			return apply(str(p, "currentUserId"), userByEmail(str(p, "friendsEmail")));
		case "addFriends":
			// friendsId is matched against the application's own id, not a user id, and the
			// application must be addressed to userId.
			JsonObject application = rows("applies").filter(a -> str(a, "id").equals(str(p, "friendsId"))
					&& str(a, "to").equals(str(p, "userId"))).findFirst().orElse(null);
			if (application == null) {
				JsonObject none = new JsonObject();
				none.addProperty("dataAvaliable", false);
				return none;
			}
			// Only a waiting application adds a friend pair. Calling again on an agreed one
			// returns its row without adding a second pair.
			if (application.get("status").getAsInt() == WAIT) {
				application.addProperty("status", AGREED);
				data.getAsJsonArray("friends").add(gson.toJsonTree(new String[] { str(application, "from"), str(application, "to") }));
			}
			return applyUser(application);
		case "androidGame":
			return page(rows("games").map(this::game), p);
		case "allGameList":
			// A game matches when any requested name contains its gameName, so "Foo Deluxe"
			// matches a game named "Foo".
			List<String> names = Arrays.asList(str(p, "allname").split(","));
			return rows("games").filter(g -> names.stream().anyMatch(n -> n.contains(str(g, "gameName"))))
					.map(this::game).collect(Collectors.toList());
		case "top10GameBBS":
			return newest("review").limit(10).map(this::info).collect(Collectors.toList());
		case "getGameGuideDetails":
		case "findNewsDetails":
			return rows("articles").filter(a -> str(a, "id").equals(str(p, "id"))).findFirst().orElse(null);
		case "searchGameGuide":
			// This lists only games that have at least one guide. Each is described by the game's
			// aid, name, picture and review text, so the id here is the game aid that
			// searchChildgameGuide takes as gameid.
			return page(rows("games").filter(g -> guides(str(g, "aid")).findAny().isPresent()).map(g -> {
				JsonObject info = new JsonObject();
				info.add("id", g.get("aid"));
				info.add("title", g.get("gameName"));
				info.add("litpic", g.get("litpic"));
				info.add("description", g.get("dianping"));
				return info;
			}), p);
		case "searchChildgameGuide":
			return page(guides(str(p, "gameid")).map(this::info), p);
		case "searchNewsInfo":
			return page(newest("news").map(this::info), p);
		case "searchGiftBag":
			return page(rows("giftbags").filter(b -> str(b, "cardpand").equals(str(p, "cardpand"))).map(this::bag), p);
		case "getGiftBagByAid":
			return bag(giftBag(str(p, "aid")));
		case "receiveGiftBag":
			// The bag is found by the cid parameter, which is matched against the bag's aid.
			return receive(giftBag(str(p, "cid")), str(p, "uid"));
		case "randomGiftBag":
			JsonObject bag = giftBag(str(p, "cid"));
			JsonArray given = bag.getAsJsonArray("given");
			// This picks a random code already handed out and changes no data. errorCode "1" means
			// nobody has received a code from this bag yet.
			return given.isEmpty() ? card(bag, "1", "暂时没有可淘的号，请稍后再来")
					: card(bag, "0", str(given.get(random.nextInt(given.size())).getAsJsonObject(), "card"));
		case "searchUserGiftBag":
			// This gathers every code the user received across all bags, newest senddate first,
			// then takes the page.
			return page(rows("giftbags").flatMap(b -> objects(b.getAsJsonArray("given"))
					.filter(g -> str(g, "uid").equals(str(p, "userId"))).map(g -> {
						JsonObject mine = bag(b);
						mine.add("card", g.get("card"));
						mine.add("senddate", g.get("senddate"));
						return mine;
					})).sorted(Comparator.comparing((JsonObject m) -> m.get("senddate").getAsLong()).reversed()), p);
		case "checkversion":
			JsonObject version = new JsonObject();
			version.add("version", data.get("version"));
			return version;
		case "QueryBindList":
			JsonObject params = new JsonObject(), reply = new JsonObject();
			// binds lists the users whose id equals user_id, so it holds at most one member when
			// ids are unique.
			params.add("binds", gson.toJsonTree(rows("users").filter(u -> str(u, "id").equals(str(p, "user_id")))
					.map(this::member).collect(Collectors.toList())));
			reply.add("response_params", params);
			return reply;
		default:
			throw new NoSuchElementException(method);
		}
	}

	/** Refuses an unknown email, oneself, a friend or a pending application; else files one. */
	private JsonObject apply(String from, JsonObject friend) {
		// The error codes are 1 for an unknown email, 2 for oneself, 3 for already friends and 4
		// for a pending application; 0 means sent.
		if (friend == null) {
			return result(1, "该用户不存在");
		}
		String to = str(friend, "id");
		if (to.equals(from)) {
			return result(2, "不能添加自己为好友");
		}
		if (friends(from, to)) {
			return result(3, "你们已经是好友了");
		}
		// Only a pending application in the same direction counts, so B may still apply to A while
		// A's application to B waits.
		if (rows("applies").anyMatch(a -> str(a, "from").equals(from) && str(a, "to").equals(to)
				&& a.get("status").getAsInt() == WAIT)) {
			return result(4, "已经申请过了，请等待对方同意");
		}
		JsonObject application = new JsonObject();
		application.addProperty("id", nextId("applies"));
		application.addProperty("from", from);
		application.addProperty("to", to);
		application.addProperty("status", WAIT);
		data.getAsJsonArray("applies").add(application);
		return result(0, "好友申请已发送");
	}

	/** Hands user uid the first unused code of the bag, one per user. */
	private JsonObject receive(JsonObject bag, String uid) {
		JsonArray codes = bag.getAsJsonArray("codes"), given = bag.getAsJsonArray("given");
		// A second claim by the same uid is refused with "2" before the stock is checked.
		if (objects(given).anyMatch(g -> str(g, "uid").equals(uid))) {
			return card(bag, "2", "您已经领取过该礼包了");
		}
		if (codes.isEmpty()) {
			return card(bag, "1", "礼包已经被领完了");
		}
		JsonObject code = new JsonObject();
		// The first unused code moves from codes to given, so total stays the same while leave
		// drops by one. senddate is in seconds.
		code.add("card", codes.remove(0));
		code.addProperty("uid", uid);
		code.addProperty("senddate", System.currentTimeMillis() / 1000);
		given.add(code);
		return card(bag, "0", code.get("card").getAsString());
	}

	/** A WebCardInfo: errorCode "0" with the card and counts, or another code with errorMsg. */
	private JsonObject card(JsonObject bag, String errorCode, String cardOrMessage) {
		JsonObject info = new JsonObject();
		info.addProperty("errorCode", errorCode);
		// For example, a bag with 3 codes left and 1 given gives total "4" and leave "3"; after
		// one more receive it gives total "4" and leave "2".
		info.addProperty("0".equals(errorCode) ? "card" : "errorMsg", cardOrMessage);
		info.addProperty("total", String.valueOf(total(bag)));
		info.addProperty("leave", String.valueOf(bag.getAsJsonArray("codes").size()));
		return info;
	}

	private byte[] apk(String file) {
		// An unknown file makes get() throw, which handle answers with 404.
		JsonObject game = rows("games").filter(g -> str(g, "downurl").equals("/apk/" + file)).findFirst().get();
		// The body is a text line repeated 200 times, not a real package.
		return ("GamePea apk of " + str(game, "gameName") + "\n").repeat(200).getBytes(UTF_8);
	}

	/** Any upload path: a small solid PNG (4 x 3). */
	private static byte[] png() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new BufferedImage has all pixels at zero, so the PNG is black.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Keeps the multipart "file" part under a new name and answers that name. */
	private byte[] snapshot(String contentType, byte[] body) throws IOException {
		// The regex turns "multipart/form-data; boundary=abc" into "--abc". A header with no
		// boundary= stays whole and finds no part. A missing header throws and gives 400.
		String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		// ISO-8859-1 maps each byte to one char and back, so binary file data survives the string
		// split.
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			// head > 0 requires the part to have headers, which skips the empty piece before the
			// first boundary.
			if (head > 0 && part.substring(0, head).contains("name=\"file\"")) {
				if (uploads == null) {
					uploads = Files.createTempDirectory("gamepea-snapshots");
				}
				String name = "snapshot" + (++uploadCount) + ".jpg";
				// The last two chars dropped are the CRLF that comes before the next boundary.
				Files.write(uploads.resolve(name), part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1));
				return name.getBytes(UTF_8);
			}
		}
		throw new IllegalArgumentException("no file part");
	}

	private Stream<JsonObject> rows(String table) {
		return objects(data.getAsJsonArray(table));
	}

	private static Stream<JsonObject> objects(JsonArray array) {
		return StreamSupport.stream(array.spliterator(), false).map(JsonElement::getAsJsonObject);
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private List<JsonObject> page(Stream<JsonObject> rows, JsonObject p) {
		// pageNum 1 skips 0 rows, while pageNum 3 skips 20 and returns rows 21 to 30. The long
		// arithmetic keeps a large pageNum from overflowing int.
		return rows.skip((p.get("pageNum").getAsInt() - 1L) * PAGE_SIZE).limit(PAGE_SIZE).collect(Collectors.toList());
	}

	private int nextId(String table) {
		// The next id is one more than the largest id, so an empty table gives 1. Ids removed from
		// the top could be reused.
		return rows(table).mapToInt(r -> r.get("id").getAsInt()).max().orElse(0) + 1;
	}

	private JsonObject result(int error, String message) {
		JsonObject result = new JsonObject();
		result.addProperty("error", error);
		result.addProperty("message", message);
		return result;
	}

	private JsonObject member(JsonObject user) {
		JsonObject member = user.deepCopy();
		member.remove("password");
		return member;
	}

	private JsonObject userByEmail(String email) {
		return rows("users").filter(u -> str(u, "useremail").equals(email)).findFirst().orElse(null);
	}

	private boolean friends(String a, String b) {
		// A pair counts in either order, so [a, b] also makes b a friend of a.
		return StreamSupport.stream(data.getAsJsonArray("friends").spliterator(), false).map(JsonElement::getAsJsonArray)
				.anyMatch(f -> f.get(0).getAsString().equals(a) && f.get(1).getAsString().equals(b)
						|| f.get(0).getAsString().equals(b) && f.get(1).getAsString().equals(a));
	}

	private JsonObject applyUser(JsonObject application) {
		// The row describes the sender of the application. A sender missing from users gives 404.
		JsonObject user = rows("users").filter(u -> str(u, "id").equals(str(application, "from"))).findFirst().get();
		JsonObject row = new JsonObject();
		row.add("id", application.get("id"));
		row.addProperty("userid", str(user, "id"));
		row.add("useremail", user.get("useremail"));
		row.add("usernick", user.get("nick"));
		row.add("userimage", user.get("userimage"));
		row.add("applyStatus", application.get("status"));
		row.addProperty("dataAvaliable", true);
		return row;
	}

	/** A game row as GameDownload reads it: apk links point at this server. */
	private JsonObject game(JsonObject g) {
		JsonObject game = g.deepCopy();
		// litpic is wrapped in the template tag text that the app's reader of gameimg expects.
		game.addProperty("gameimg", "{dede:img text=''} " + str(g, "litpic") + " {/dede:img}");
		if (str(g, "downurl").startsWith("/")) {
			// A relative link "/apk/a.apk" becomes base + "apk/a.apk". An absolute link is left as
			// it is.
			game.addProperty("downurl", base + str(g, "downurl").substring(1));
		}
		return game;
	}

	private Stream<JsonObject> guides(String gameid) {
		return rows("articles").filter(a -> str(a, "kind").equals("guide") && str(a, "gameid").equals(gameid));
	}

	private Stream<JsonObject> newest(String kind) {
		return rows("articles").filter(a -> str(a, "kind").equals(kind))
				.sorted(Comparator.comparing((JsonObject a) -> a.get("pubdate").getAsLong()).reversed());
	}

	private JsonObject info(JsonObject article) {
		JsonObject info = article.deepCopy();
		info.remove("body");
		return info;
	}

	private JsonObject giftBag(String aid) {
		return rows("giftbags").filter(b -> str(b, "aid").equals(aid)).findFirst().get();
	}

	private int total(JsonObject bag) {
		return bag.getAsJsonArray("codes").size() + bag.getAsJsonArray("given").size();
	}

	/** A GiftBagAndroid: cardtotal counts every code, cardlave the unused ones. */
	private JsonObject bag(JsonObject b) {
		// The game is the row whose aid equals the bag's game field. Its gameimg is taken from
		// game(), so it is wrapped the same way.
		JsonObject game = game(rows("games").filter(g -> str(g, "aid").equals(str(b, "game"))).findFirst().get());
		JsonObject bag = new JsonObject();
		for (String key : new String[] { "aid", "title", "cardtime", "body" }) {
			bag.add(key, b.get(key));
		}
		bag.add("gameName", game.get("gameName"));
		bag.add("gameimg", game.get("gameimg"));
		bag.addProperty("cardtotal", total(b));
		bag.addProperty("cardlave", b.getAsJsonArray("codes").size());
		return bag;
	}
}
