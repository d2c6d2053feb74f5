/*
 * Stand-in for the quiz and PK server that HttpUrl names, and for its sign-in: it is not rebuilt
 * here. It serves what the app calls, on one port for HTTP and websockets, from
 * its own data file (data.json beside it), working each answer out from that data and from what
 * the app sends.
 */
package quizserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

public class QuizServer extends NanoWSD {

	/** The data file, read once; what the server changes (levels, versions) it changes here. */
	public final JSONObject data;
	private final Map<String, JSONObject> sessions = new HashMap<>();
	private final List<Record> records = new ArrayList<>();
	private final Map<String, Room> rooms = new HashMap<>();
	private final Map<Long, Player> waiting = new HashMap<>();
	private final Random random = new Random();
	private final ScheduledExecutorService robotClock = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "robot");
		t.setDaemon(true);
		return t;
	});

	public QuizServer(int port) throws IOException, JSONException {
		super("127.0.0.1", port);
		data = new JSONObject(new String(resource("data.json"), "UTF-8"));
	}

	/**
	 * Starts with no read time-out, as a match socket waits up to a minute in silence. It serves TLS
	 * with its own certificate for 127.0.0.1 (quizserver.p12, password "quizserver").
	 */
	public QuizServer begin() throws IOException {
		makeSecure(makeSSLSocketFactory("/quizserver/quizserver.p12", "quizserver".toCharArray()), null);
		start(0, true);
		return this;
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = QuizServer.class.getResourceAsStream("/quizserver/" + name)) {
			if (in == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	protected Response serveHttp(IHTTPSession session) {
		try {
			String uri = session.getUri();
			if (session.getMethod() == Method.GET && uri.startsWith("/img/")) {
				byte[] image = resource(uri.substring(1));
				return image == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
						: newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(image), image.length);
			}
			session.parseBody(new HashMap<String, String>());
			Map<String, String> params = session.getParms();
			synchronized (this) {
				JSONObject user = sessions.get(session.getCookies().read("SESSION"));
				if (uri.startsWith("/user/") && user == null)
					return newFixedLengthResponse("gotoLogin");
				if (uri.equals("/cas/login"))
					return login(params);
				Object reply = route(uri, params, user);
				return reply == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
						: newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", reply.toString());
			}
		} catch (IOException | ResponseException | JSONException | RuntimeException e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
		}
	}

	private Response login(Map<String, String> params) throws JSONException {
		JSONObject user = find(data.getJSONArray("users"), "User_Name", params.get("username"));
		if (user == null || !user.getString("password").equals(params.get("password")))
			return newFixedLengthResponse(reply(false, "用户名或密码错误").toString());
		String token = UUID.randomUUID().toString();
		sessions.put(token, user);
		Response response = newFixedLengthResponse(reply(true, "登录成功").toString());
		response.addHeader("Set-Cookie", "SESSION=" + token + "; Path=/");
		return response;
	}

	private Object route(String uri, Map<String, String> p, JSONObject user) throws JSONException {
		if (uri.equals("/common/update"))
			return new JSONObject().put("data", data.getJSONObject("version"));
		if (uri.equals("/common/focus/5"))
			return reply(true, "").put("data", data.getJSONArray("ads"));
		if (uri.equals("/user/user/findUserInfo"))
			return reply(true, "").put("user", new JSONObject(user,
					new String[] { "id", "Photo", "Name", "Sex", "User_Name", "schoolName", "label", "gold" })
					.put("totalLevel", user.getInt("level")));
		if (uri.startsWith("/user/classify/")) {
			JSONArray list = new JSONArray();
			for (JSONObject type : each(data.getJSONArray("types")))
				if (uri.equals("/user/classify/" + type.getLong("parent")))
					list.put(new JSONObject(type, new String[] { "id", "name", "img" }));
			return new JSONObject().put("data", list);
		}
		if (uri.equals("/user/practice"))
			return practice(p, user);
		if (uri.equals("/user/practice/save"))
			return save(p, user);
		if (uri.equals("/user/practice/result")) {
			Record r = record(p.get("pkHistoryId"), user);
			return r == null ? reply(false, "没有该记录") : reply(true, "").put("data", r.summary());
		}
		if (uri.startsWith("/user/pkhistory/practice-"))
			return history(Integer.parseInt(uri.substring("/user/pkhistory/practice-".length())), user);
		if (uri.startsWith("/user/result/")) {
			Room room = rooms.get(uri.substring("/user/result/".length()));
			return room == null || !room.over ? reply(false, "没有该对战") : room.result(user);
		}
		return null;
	}

	private static JSONObject reply(boolean success, String msg) throws JSONException {
		return new JSONObject().put("success", success).put("msg", msg);
	}

	private static List<JSONObject> each(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	private static JSONObject find(JSONArray array, String key, Object value) throws JSONException {
		for (JSONObject object : each(array))
			if (String.valueOf(value).equals(object.optString(key)))
				return object;
		return null;
	}

	/** A question as the app reads it: its fields without difficulty and options. */
	private static JSONObject questionJson(JSONObject q) throws JSONException {
		return new JSONObject(q, new String[] { "id", "classify_id", "child_classify_id", "contributor", "insert_time",
				"title", "img", "type", "user_id", "answer" });
	}

	private static JSONArray optionsJson(JSONObject q) throws JSONException {
		JSONArray options = new JSONArray();
		for (JSONObject o : each(q.getJSONArray("options")))
			options.put(new JSONObject(o, new String[] { "id", "title", "value" }).put("question_id", q.getLong("id")));
		return options;
	}

	private static JSONObject rightOption(JSONObject q) throws JSONException {
		return find(q.getJSONArray("options"), "value", q.getString("answer"));
	}

	private static boolean isRight(JSONObject q, long questionId, long optionId) throws JSONException {
		JSONObject option = find(q.getJSONArray("options"), "id", optionId);
		return q.getLong("id") == questionId && option != null && option.getString("value").equals(q.getString("answer"));
	}

	private List<JSONObject> questions(long type, Integer difficulty) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject q : each(data.getJSONArray("questions")))
			if (q.getLong("classify_id") == type && (difficulty == null || q.getInt("difficulty") == difficulty))
				list.add(q);
		return list;
	}

	private static void addExp(JSONObject user, int exp) throws JSONException {
		int level = user.getInt("level"), cur = user.getInt("cur_exp") + exp;
		while (cur >= level * 100)
			cur -= level++ * 100;
		user.put("level", level).put("cur_exp", cur);
	}

	/** Puts the user's level, experience and the level's total experience into the given object. */
	private static JSONObject level(JSONObject user, JSONObject into) throws JSONException {
		return into.put("level", user.getInt("level")).put("cur_exp", user.getInt("cur_exp"))
				.put("total_exp", user.getInt("level") * 100);
	}

	/** A room's user as the app sees it. */
	private static JSONObject roomUser(JSONObject user) throws JSONException {
		return new JSONObject(user, new String[] { "id", "Name", "birthday", "Photo", "Sex" });
	}

	// ---------------------------------------------------------------- practice

	private class Record {
		final long id = records.size() + 1;
		final long userId;
		final int difficulty;
		final List<JSONObject> questions;
		final Map<Long, Boolean> right = new HashMap<>();
		final String insertTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

		Record(long userId, int difficulty, List<JSONObject> questions) {
			this.userId = userId;
			this.difficulty = difficulty;
			this.questions = questions;
		}

		JSONObject summary() throws JSONException {
			int rightNum = Collections.frequency(right.values(), true);
			return new JSONObject().put("score", rightNum * 10).put("rightAnswerNum", rightNum)
					.put("totalQuestionNum", questions.size()).put("difficulty", difficulty);
		}
	}

	private Record record(String id, JSONObject user) throws JSONException {
		for (Record r : records)
			if (String.valueOf(r.id).equals(id) && r.userId == user.getLong("id"))
				return r;
		return null;
	}

	private JSONObject practice(Map<String, String> p, JSONObject user) throws JSONException {
		Record r = record(p.get("pkHistoryId"), user);
		if (r == null && p.containsKey("pkHistoryId"))
			return reply(false, "没有该记录");
		if (r == null) {
			int difficulty = Integer.parseInt(p.get("difficulty"));
			List<JSONObject> list = questions(Long.parseLong(p.get("type")), difficulty);
			if (list.isEmpty())
				return reply(false, "暂无相关试题");
			r = new Record(user.getLong("id"), difficulty, list);
			records.add(r);
		}
		int cur = Integer.parseInt(p.get("curNum"));
		if (cur < 1 || cur > r.questions.size())
			return reply(false, "没有该题");
		JSONObject q = r.questions.get(cur - 1);
		return reply(true, "").put("data", new JSONObject().put("question", questionJson(q)).put("curQuestionNum", cur)
				.put("totalQuestionNum", r.questions.size()).put("pkHistoryId", r.id).put("options", optionsJson(q)));
	}

	private JSONObject save(Map<String, String> p, JSONObject user) throws JSONException {
		Record r = record(p.get("pkHistoryId"), user);
		int cur = Integer.parseInt(p.get("curNum"));
		if (r == null || cur < 1 || cur > r.questions.size())
			return reply(false, "提交失败");
		JSONObject q = r.questions.get(cur - 1);
		long questionId = Long.parseLong(p.get("questionId"));
		if (q.getLong("id") != questionId)
			return reply(false, "提交失败");
		r.right.put(questionId, isRight(q, questionId, Long.parseLong(p.get("optionId"))));
		return reply(true, "");
	}

	private JSONObject history(int page, JSONObject user) throws JSONException {
		List<Record> mine = new ArrayList<>();
		for (Record r : records)
			if (r.userId == user.getLong("id"))
				mine.add(0, r);
		int size = data.getInt("pageSize");
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i >= 0 && i < Math.min(mine.size(), page * size); i++) {
			Record r = mine.get(i);
			list.put(r.summary().put("id", r.id).put("insert_time", r.insertTime));
		}
		return new JSONObject().put("data", new JSONObject().put("list", list));
	}

	// ---------------------------------------------------------------- PK

	@Override
	protected WebSocket openWebSocket(IHTTPSession handshake) {
		return new Player(handshake);
	}

	private class Player extends WebSocket {
		long typeId, userId;
		Room room;
		int side;

		Player(IHTTPSession handshake) {
			super(handshake);
		}

		@Override
		protected void onOpen() {
			String[] path = getHandshakeRequest().getUri().split("/");
			synchronized (QuizServer.this) {
				try {
					typeId = Long.parseLong(path[2]);
					userId = Long.parseLong(path[3]);
					if (path[1].equals("websocketRobot")) {
						openRoom(this, null);
					} else {
						Player other = waiting.remove(typeId);
						if (other != null && other.userId != userId)
							openRoom(other, this);
						else
							waiting.put(typeId, this);
					}
				} catch (RuntimeException | JSONException e) {
					QuizServer.send(this, "{\"code\":\"error\"}");
				}
			}
		}

		@Override
		protected void onMessage(WebSocketFrame frame) {
			synchronized (QuizServer.this) {
				try {
					JSONObject m = new JSONObject(frame.getTextPayload());
					if (room != null)
						room.answer(side, m.getLong("questionId"), m.getLong("optionId"));
				} catch (JSONException | RuntimeException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
			synchronized (QuizServer.this) {
				waiting.remove(typeId, this);
				if (room != null)
					room.leave(side);
			}
		}

		@Override
		protected void onPong(WebSocketFrame pong) {
		}

		@Override
		protected void onException(IOException exception) {
		}
	}

	private static void send(Player player, String message) {
		try {
			if (player != null && player.isOpen())
				player.send(message);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void openRoom(Player first, Player second) throws JSONException {
		List<JSONObject> list = questions(first.typeId, null);
		int size = data.getInt("roomSize");
		if (list.size() < size) {
			send(first, "{\"code\":\"error\"}");
			send(second, "{\"code\":\"error\"}");
			return;
		}
		Collections.shuffle(list, random);
		JSONObject[] users = new JSONObject[2];
		Player[] players = { first, second };
		for (int side = 0; side < 2; side++) {
			users[side] = players[side] == null ? data.getJSONObject("robot")
					: find(data.getJSONArray("users"), "id", players[side].userId);
			if (users[side] == null)
				throw new JSONException("no user " + players[side].userId);
		}
		Room room = new Room(players, users, list.subList(0, size));
		rooms.put(room.id, room);
		for (int side = 0; side < 2; side++) {
			if (players[side] != null) {
				players[side].room = room;
				players[side].side = side;
			}
		}
		JSONArray userJson = new JSONArray();
		for (JSONObject u : users)
			userJson.put(level(u, roomUser(u)));
		room.broadcast(room.question("start").put("roomId", room.id).put("user", userJson));
	}

	private class Room {
		final String id = UUID.randomUUID().toString().substring(0, 8);
		final Player[] players;
		final JSONObject[] users;
		final List<JSONObject> questions;
		final int[][] scores;
		final long[][] answers;
		final boolean[][] answered;
		final boolean[] gone = new boolean[2], granted = new boolean[2];
		int index;
		boolean over;

		Room(Player[] players, JSONObject[] users, List<JSONObject> questions) {
			this.players = players;
			this.users = users;
			this.questions = new ArrayList<>(questions);
			scores = new int[2][questions.size()];
			answers = new long[2][questions.size()];
			answered = new boolean[2][questions.size()];
		}

		JSONObject question(String code) throws JSONException {
			JSONObject q = questions.get(index);
			if (players[1] == null)
				robotAnswers(index);
			return new JSONObject().put("code", code).put("question", questionJson(q)).put("options", optionsJson(q));
		}

		void broadcast(JSONObject message) {
			for (Player p : players)
				send(p, message.toString());
		}

		/** The robot answers after one to three seconds, right seven times in ten. */
		void robotAnswers(final int question) throws JSONException {
			JSONObject q = questions.get(question);
			List<JSONObject> options = each(q.getJSONArray("options"));
			JSONObject right = rightOption(q);
			options.remove(right);
			final JSONObject choice = options.isEmpty() || random.nextInt(10) < 7 ? right
					: options.get(random.nextInt(options.size()));
			final long questionId = q.getLong("id");
			robotClock.schedule(() -> {
				synchronized (QuizServer.this) {
					try {
						if (index == question)
							answer(1, questionId, choice.getLong("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, 1000 + random.nextInt(2000), TimeUnit.MILLISECONDS);
		}

		void answer(int side, long questionId, long optionId) throws JSONException {
			if (over || answered[side][index])
				return;
			int score = isRight(questions.get(index), questionId, optionId) ? 20 : 0;
			answered[side][index] = true;
			scores[side][index] = score;
			answers[side][index] = optionId;
			send(players[side], "{\"code\":\"score\",\"score\":" + score + "}");
			send(players[1 - side], "{\"code\":\"oppscore\",\"score\":" + score + "}");
			next();
		}

		/** Moves on once both sides have answered; a side that left counts as answered. */
		void next() throws JSONException {
			if (!(answered[0][index] || gone[0]) || !(answered[1][index] || gone[1]))
				return;
			if (++index < questions.size()) {
				broadcast(question("questions"));
			} else {
				over = true;
				broadcast(new JSONObject().put("code", "end"));
			}
		}

		void leave(int side) {
			if (over || gone[side])
				return;
			gone[side] = true;
			send(players[1 - side], "{\"code\":\"offline\"}");
			try {
				next();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONObject result(JSONObject user) throws JSONException {
			int my = users[0].getLong("id") == user.getLong("id") ? 0 : users[1].getLong("id") == user.getLong("id") ? 1 : -1;
			if (my < 0)
				return reply(false, "没有该对战");
			int opp = 1 - my, myTotal = 0, oppTotal = 0, rightNum = 0;
			JSONArray questionJson = new JSONArray();
			for (int i = 0; i < questions.size(); i++) {
				JSONObject q = questions.get(i);
				myTotal += scores[my][i];
				oppTotal += scores[opp][i];
				rightNum += scores[my][i] > 0 ? 1 : 0;
				questionJson.put(new JSONObject().put("myscore", scores[my][i]).put("myanswer", answers[my][i])
						.put("isanswer", scores[my][i] > 0).put("rightanswer", rightOption(q).getLong("id"))
						.put("oppscore", scores[opp][i]).put("oppanswer", answers[opp][i])
						.put("question", new JSONObject().put("title", q.getString("title"))).put("options", optionsJson(q)));
			}
			String resule = myTotal > oppTotal ? "win" : myTotal < oppTotal ? "fail" : "draw";
			int exp = resule.equals("win") ? 60 : resule.equals("draw") ? 30 : 10;
			if (!granted[my]) {
				granted[my] = true;
				addExp(users[my], exp);
			}
			JSONArray userJson = new JSONArray();
			for (JSONObject u : users)
				userJson.put(roomUser(u));
			return new JSONObject().put("data", new JSONObject()
					.put("pkresult", new JSONObject().put("resule", resule).put("score", myTotal).put("rightAnswerNum", rightNum)
							.put("totalQuestionNum", questions.size()).put("exp", exp))
					.put("mylevel", level(users[my], new JSONObject())).put("opplevel", level(users[opp], new JSONObject())).put("questions", questionJson)
					.put("users", userJson));
		}
	}
}
