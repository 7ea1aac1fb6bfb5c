// Stands in for the Main backend: the Incoding dispatcher (Dispatcher/Push, Dispatcher/Query), Avatar?ImgId=, an SMS gateway, an Ethereum node and Branch's API (sessions: v1/install, v1/open; short links: v1/url), all on in-memory state.
package co.ixdatix.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.web3j.crypto.ContractUtils;
import org.web3j.crypto.Hash;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.SignedRawTransaction;
import org.web3j.crypto.TransactionDecoder;
import org.web3j.crypto.transaction.type.Transaction1559;
import org.web3j.utils.Numeric;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	/** One text message the SMS gateway would have delivered (SendManySmsQuery). */
	public static class Sms {
		public final String from, phone, message;

		Sms(String from, String phone, String message) {
			this.from = from;
			this.phone = phone;
			this.message = message;
		}
	}

	private static final BigInteger WEI = BigInteger.TEN.pow(18);
	private static final Pattern SESSION = Pattern.compile("MainSession=([A-Za-z0-9-]+)");
	private static final Pattern ADDRESS = Pattern.compile("0x[0-9a-fA-F]{40}");

	private final int requestedPort;
	private HttpServer server;
	private ExecutorService pool;
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final PhoneNumberUtil phones = PhoneNumberUtil.getInstance();
	private final SecureRandom random = new SecureRandom();
	private final List<City> cities = loadCities();

	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>();     // session cookie -> account id ("" = not signed in)
	private final Map<String, String> tokens = new HashMap<>();       // stoken -> account id
	private final Map<String, String> codesBySession = new HashMap<>();
	private final Map<String, String> codesByPhone = new HashMap<>();
	private final List<Sms> outbox = new ArrayList<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final List<Feed> feed = new ArrayList<>();
	private final Map<String, String> shared = new HashMap<>();       // fromId|toId -> data shared
	private final Map<String, BigInteger> balances = new HashMap<>(), nonces = new HashMap<>();
	private final Map<String, String> contracts = new LinkedHashMap<>(); // contract address -> deployer
	private final Map<String, String> links = new HashMap<>();
	private final Set<String> branchSessions = new HashSet<>();      // Branch session ids given by v1/install, v1/open
	private final String deployer = "0x" + Numeric.toHexStringNoPrefix(Hash.sha3("main-backend".getBytes(StandardCharsets.UTF_8))).substring(24);

	public BackendServer(int port) {
		this.requestedPort = port;
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
		server.start();
		System.out.println("Main backend stand-in on http://127.0.0.1:" + server.port() + "/");
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The last verification code SendVerificationMessageCommand sent to this phone (digits, with or without "+"), or null. */
	public synchronized String lastVerificationCode(String phone) {
		return codesByPhone.get(phone(phone, null));
	}

	/** Every invitation SendManySmsQuery sent, oldest first. */
	public synchronized List<Sms> sentSms() {
		return new ArrayList<>(outbox);
	}

	/** What GetMainProfileQuery answers (as JSON) for the account with this Main ID ("US NYC john", "john" or its e-mail), or null. */
	public synchronized String profileJson(String mainId) {
		for (Account a : accounts.values())
			if (a.matches(mainId)) return gson.toJson(profile(a));
		return null;
	}

	// ---- HTTP ----

	private static class Ctx {
		HttpExchange ex;
		Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		String sid, setCookie;
		Account me;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (path.endsWith("/v1/url")) {
				JsonObject request = JsonParser.parseString(body).getAsJsonObject();
				String id = Long.toString(Math.abs(random.nextLong()), 36);
				synchronized (this) {
					if (!request.has("session_id") || !branchSessions.contains(request.get("session_id").getAsString())) {
						send(ex, 400, "application/json", "{\"error\":{\"code\":400,\"message\":\"Open a session first (v1/install or v1/open).\"}}".getBytes(StandardCharsets.UTF_8), null);
						return;
					}
					links.put(id, body);
				}
				String host = ex.getRequestHeaders().getFirst("Host");
				send(ex, 200, "application/json", gson.toJson(Map.of("url", "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/l/" + id)).getBytes(StandardCharsets.UTF_8), null);
				return;
			}
			if (path.endsWith("/v1/install") || path.endsWith("/v1/open")) {
				JsonObject device = JsonParser.parseString(body).getAsJsonObject();
				String host = ex.getRequestHeaders().getFirst("Host");
				Map<String, Object> session = new LinkedHashMap<>();
				synchronized (this) {
					String bundle = device.has("randomized_bundle_token") ? device.get("randomized_bundle_token").getAsString() : Long.toString(Math.abs(random.nextLong()), 36);
					String id = Long.toString(Math.abs(random.nextLong()), 36);
					branchSessions.add(id);
					session.put("session_id", id);
					session.put("randomized_bundle_token", bundle);
					session.put("randomized_device_token", device.has("randomized_device_token") ? device.get("randomized_device_token").getAsString() : Long.toString(Math.abs(random.nextLong()), 36));
					session.put("link", "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/l/?%24randomized_bundle_token=" + bundle);
					session.put("data", gson.toJson(Map.of("+clicked_branch_link", false, "+is_first_session", path.endsWith("/v1/install"))));
				}
				send(ex, 200, "application/json", gson.toJson(session).getBytes(StandardCharsets.UTF_8), null);
				return;
			}
			if (path.startsWith("/l/")) {
				String link;
				synchronized (this) { link = links.get(path.substring(3)); }
				send(ex, link == null ? 404 : 200, "application/json", (link == null ? "{}" : link).getBytes(StandardCharsets.UTF_8), null);
				return;
			}
			Ctx c = new Ctx();
			c.ex = ex;
			parse(ex.getRequestURI().getRawQuery(), c.p);
			if (!path.endsWith("/Avatar")) parse(body, c.p);
			String type = c.p.getOrDefault("incType", "");
			if (path.endsWith("/Avatar") || type.equals("GetUserAvatarQuery")) {
				byte[] img = avatar(c.p);
				send(ex, img == null ? 404 : 200, img != null && img.length > 3 && img[1] == 'P' ? "image/png" : "image/jpeg", img == null ? new byte[0] : img, null);
				return;
			}
			if (!path.contains("/Dispatcher/")) {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), null);
				return;
			}
			Object answer;
			synchronized (this) {
				Matcher m = SESSION.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
				c.sid = m.find() && sessions.containsKey(m.group(1)) ? m.group(1) : null;
				String token = ex.getRequestHeaders().getFirst("stoken");
				String accountId = token != null && tokens.containsKey(token) ? tokens.get(token) : sessions.get(c.sid);
				c.me = accounts.get(accountId);
				answer = dispatch(type, c);
			}
			send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8), c.setCookie);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
		} finally {
			ex.close();
		}
	}

	private static void parse(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body, String cookie) throws IOException {
		if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", "MainSession=" + cookie + "; Path=/");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	private static Map<String, Object> ok(Object data) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("success", true);
		r.put("data", data);
		return r;
	}

	private static Map<String, Object> refuse(String name, String message) {
		Map<String, Object> state = new LinkedHashMap<>();
		state.put("name", name);
		state.put("isValid", false);
		state.put("errorMessage", message);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("success", false);
		r.put("data", List.of(state));
		return r;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	// ---- commands and queries ----

	private static final Set<String> OPEN = Set.of("SignUpStep1Command", "IsEmailUniqueQueryBySignUp", "IsMainIdUniqueQuery",
			"IsExistUniquePhoneNumder", "SingInCommand", "RecoveryPasswordCommand", "SendVerificationMessageCommand",
			"CorrectVerificationCodeQuery", "GetCountriesQuery", "GetCitiesQuery", "GetMainByCoordinateQuery");
	private static final Set<String> SIGNED_IN = Set.of("GetMainProfileQuery", "AddOrEditSettingCommand", "SetTravelModeStateCommand",
			"SetTravelPhoneCommand", "SetDeviceTokenCommand", "SetUserAvatarCommand", "ImportContactsCommand", "AddPrivateDataCommand",
			"UpdatePrivateDataCommand", "ReadPrivateData", "SendSharingRequestCommand", "GetUserRequestsQuery", "GetUserRequestDataQuery",
			"ShareToUserCommand", "SetFeedAsReadCommand", "GetMyFeedCountQuery", "SendManySmsQuery", "GetCompletenessPercentageQuery",
			"SendSignedTransactionCommand", "SendEtherCommand", "SendPublicEtherCommand", "GetBlockchainBalanceQuery");

	private Object dispatch(String type, Ctx c) {
		Map<String, String> p = c.p;
		if (OPEN.contains(type)) return open(type, c, p);
		if (!SIGNED_IN.contains(type)) return refuse("incType", "The server does not know the request \"" + type + "\".");
		Account me = c.me;
		if (me == null) return refuse("", "Please sign in to Main first.");
		switch (type) {
			case "GetMainProfileQuery":
				return ok(profile(me));
			case "AddOrEditSettingCommand":
				if (blank(p.get("Type"))) return refuse("Type", "Please choose a setting.");
				me.settings.put(p.get("Type"), Boolean.parseBoolean(p.get("Value")));
				return ok(null);
			case "SetTravelModeStateCommand":
				me.travelMode = Boolean.parseBoolean(p.get("Value"));
				return ok(null);
			case "SetTravelPhoneCommand":
				if (blank(p.get("Phone"))) return refuse("Phone", "Please enter your phone number abroad.");
				me.travelPhone = p.get("Phone");
				return ok(null);
			case "SetDeviceTokenCommand":
				if (blank(p.get("Token"))) return refuse("Token", "The device token is missing.");
				me.deviceToken = p.get("Token");
				me.deviceType = p.get("Type");
				return ok(null);
			case "SetUserAvatarCommand": {
				byte[] img = bytes(p.get("Avatar"));
				if (img == null || img.length == 0) return refuse("Avatar", "The picture could not be read. Please try another one.");
				String imgId = UUID.randomUUID().toString();
				images.put(imgId, img);
				String t = p.getOrDefault("ProfileType", "Social").toLowerCase(Locale.ROOT);
				me.avatars.put(t.isEmpty() ? "Social" : Character.toUpperCase(t.charAt(0)) + t.substring(1), imgId);
				return ok(imgId);
			}
			case "ImportContactsCommand": {
				JsonElement body;
				try {
					body = JsonParser.parseString(p.getOrDefault("Body", ""));
				} catch (Exception e) {
					body = null;
				}
				if (body == null || !body.isJsonArray()) return refuse("Body", "Your contacts could not be read.");
				me.imported = body.getAsJsonArray();
				List<Object> matched = contacts(me);
				long onMain = matched.stream().filter(x -> ((Map<?, ?>) x).get("main_name") != null).count();
				return ok(map("Imported", me.imported.size(), "OnMain", onMain, "Contacts", matched));
			}
			case "AddPrivateDataCommand":
			case "UpdatePrivateDataCommand": {
				String identity = p.getOrDefault("identity", "").toLowerCase(Locale.ROOT);
				if (identity.isEmpty()) return refuse("identity", "Please say which identity the data belongs to.");
				if (blank(p.get("data"))) return refuse("data", "There is no data to store.");
				String[] entry = me.data.get(identity);
				if (entry == null) me.data.put(identity, entry = new String[] {newContract(), null, null});
				entry[1] = Numeric.toHexString(Hash.sha3(p.get("data").getBytes(StandardCharsets.UTF_8)));
				entry[2] = p.get("data");
				if (type.startsWith("Update")) me.edited.add(identity);
				return ok(map("Identity", identity, "Contract", entry[0], "Hash", entry[1]));
			}
			case "ReadPrivateData": {
				String identity = p.getOrDefault("identity", "").toLowerCase(Locale.ROOT);
				String[] entry = me.data.get(identity);
				if (entry == null || (!blank(p.get("contract")) && !entry[0].equalsIgnoreCase(p.get("contract"))))
					return refuse("contract", "No " + identity + " data is stored for you.");
				return ok(map("Identity", identity, "Contract", entry[0], "Hash", entry[1], "Data", entry[2]));
			}
			case "SendSharingRequestCommand": {
				Account other = find(p.get("UserId"));
				if (other == null || other == me) return refuse("UserId", "There is no other Main user with this id.");
				return ok(addFeed(0, me, other));
			}
			case "GetUserRequestsQuery": {
				List<Object> list = new ArrayList<>();
				Set<String> seen = new HashSet<>();
				for (int i = feed.size() - 1; i >= 0; i--) {
					Feed f = feed.get(i);
					Account from = accounts.get(f.from);
					if (f.type != 0 || !f.to.equals(me.id) || !seen.add(f.from)) continue;
					list.add(map("Id", from.id, "Name", from.mainId(), "MainName", from.name(), "FeedId", f.id, "IsRead", f.read, "CreateDate", Instant.ofEpochMilli(f.time).toString()));
				}
				return ok(list);
			}
			case "GetUserRequestDataQuery": {
				Account other = find(p.get("UserId"));
				if (other == null) return refuse("UserId", "There is no Main user with this id.");
				markRead(1, other, me); // the shared data is read
				return ok(map("UserId", other.id, "Name", other.mainId(), "MainName", other.name(), "PublicKey", other.pgp, "Data", shared.get(other.id + "|" + me.id)));
			}
			case "ShareToUserCommand": {
				Account other = find(p.get("UserId"));
				if (other == null || other == me) return refuse("UserId", "There is no other Main user with this id.");
				if (blank(p.get("Data"))) return refuse("Data", "There is nothing to share.");
				shared.put(me.id + "|" + other.id, p.get("Data"));
				markRead(0, other, me); // the other's requests are answered
				return ok(addFeed(1, me, other));
			}
			case "SetFeedAsReadCommand": {
				Set<String> ids = new HashSet<>(Arrays.asList(p.getOrDefault("Ids", "").split("[,;\\s]+")));
				int marked = 0;
				for (Feed f : feed)
					if (f.to.equals(me.id) && !f.read && (ids.contains(f.id) || ids.contains(f.from))) {
						f.read = true;
						marked++;
					}
				return ok(marked);
			}
			case "GetMyFeedCountQuery": {
				int requests = 0, activity = 0;
				for (Feed f : feed)
					if (f.to.equals(me.id) && !f.read) {
						if (f.type == 0) requests++;
						else activity++;
					}
				return ok(map("ActivityCount", activity, "RequestCount", requests));
			}
			case "SendManySmsQuery": {
				List<Object> sent = new ArrayList<>();
				try {
					for (JsonElement e : JsonParser.parseString(p.getOrDefault("Body", "")).getAsJsonArray()) {
						String phone = str(e.getAsJsonObject(), "Phone"), url = str(e.getAsJsonObject(), "Url");
						if (blank(phone)) continue;
						String text = me.name() + " invites you to Main" + (blank(url) ? "." : ": " + url);
						outbox.add(new Sms(me.mainId(), phone, text));
						sent.add(map("Phone", phone, "Message", text));
					}
				} catch (Exception e) {
					return refuse("Body", "The list of people to invite could not be read.");
				}
				if (sent.isEmpty()) return refuse("Body", "Please choose whom to invite.");
				me.invites += sent.size();
				return ok(sent);
			}
			case "GetCompletenessPercentageQuery":
				return ok(map("Business", me.edited.contains("business") || me.avatars.containsKey("Business"),
						"Invite", me.invites > 0,
						"Social", me.edited.contains("social") || me.avatars.containsKey("Social")));
			case "SendSignedTransactionCommand":
				return transaction(me, p);
			case "SendEtherCommand":
			case "SendPublicEtherCommand": {
				String address = p.getOrDefault("address", "");
				if (!ADDRESS.matcher(address).matches()) return refuse("address", "This is not an Ethereum address.");
				address = address.toLowerCase(Locale.ROOT);
				balances.merge(address, WEI, BigInteger::add);
				me.addresses.add(address);
				return ok(map("Address", address, "Balance", ether(balances.get(address))));
			}
			case "GetBlockchainBalanceQuery": {
				BigInteger total = BigInteger.ZERO;
				for (String a : me.addresses) total = total.add(balances.getOrDefault(a, BigInteger.ZERO));
				return ok(map("Balance", ether(total), "ContractAddress", me.deployed.getOrDefault("did", me.lastDeployment)));
			}
		}
		return refuse("incType", "The server does not know the request \"" + type + "\".");
	}

	private Object open(String type, Ctx c, Map<String, String> p) {
		switch (type) {
			case "SignUpStep1Command": {
				String login = trim(p.get("Main_Login")), country = trim(p.get("Main_Country")), city = trim(p.get("Main_City"));
				if (login.isEmpty()) return refuse("Main_Login", "Please choose your Main ID.");
				if (country.isEmpty() || city.isEmpty()) return refuse("Main_City", "Please choose your city.");
				if (blank(p.get("Password"))) return refuse("Password", "Please choose a password.");
				if (mainIdTaken(country, city, login)) return refuse("Main_Login", "The Main ID " + country + " " + city + " " + login + " is already taken. Please choose another one.");
				if (!blank(p.get("Email")) && byEmail(p.get("Email")) != null) return refuse("Email", "This e-mail is already registered with Main.");
				Account a = new Account();
				a.first = trim(p.get("First"));
				a.last = trim(p.get("Last"));
				a.email = trim(p.get("Email"));
				a.password = p.get("Password");
				a.phone = blank(p.get("Phone")) ? null : phone(p.get("Phone"), null);
				a.locationId = p.get("LocationId");
				a.country = country;
				a.city = city;
				a.login = login;
				a.pgp = blank(p.get("PGP_PublicKey")) ? null : p.get("PGP_PublicKey");
				a.fbToken = p.get("FbToken");
				accounts.put(a.id, a);
				return ok(openSession(c, a));
			}
			case "SingInCommand": {
				String login = trim(p.get("Login"));
				if (login.isEmpty() || blank(p.get("Password"))) return refuse("Login", "Please enter your Main ID and password.");
				for (Account a : accounts.values())
					if (a.matches(login) && a.password.equals(p.get("Password"))) return ok(openSession(c, a));
				return refuse("Password", "The Main ID or password you entered is incorrect.");
			}
			case "IsEmailUniqueQueryBySignUp":
				return ok(map("Value", byEmail(p.get("Email")) == null));
			case "IsMainIdUniqueQuery":
				return ok(map("Value", !mainIdTaken(trim(p.get("Country")), trim(p.get("City")), trim(p.get("Login")))));
			case "IsExistUniquePhoneNumder": {
				String phone = phone(p.get("Phone"), null);
				Account owner = byPhone(phone);
				return ok(map("Value", !valid(phone) || (owner != null && owner != c.me)));
			}
			case "RecoveryPasswordCommand":
				if (blank(p.get("Email"))) return refuse("Email", "Please enter your e-mail.");
				if (byEmail(p.get("Email")) == null) return refuse("Email", "There is no Main account with this e-mail.");
				return ok(null);
			case "SendVerificationMessageCommand": {
				String phone = phone(p.get("PhoneNumber"), null);
				if (!valid(phone)) return refuse("PhoneNumber", "Please enter a valid phone number.");
				String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
				if (c.sid == null) { // the code belongs to this (not yet signed-in) session
					c.sid = c.setCookie = UUID.randomUUID().toString();
					sessions.put(c.sid, "");
				}
				codesByPhone.put(phone, code);
				codesBySession.put(c.sid, code);
				return ok(null);
			}
			case "CorrectVerificationCodeQuery": {
				String expected = c.sid == null ? null : codesBySession.get(c.sid);
				return ok(map("Value", expected != null && expected.equals(trim(p.get("Code")))));
			}
			case "GetCountriesQuery": {
				List<Map<String, Object>> list = new ArrayList<>();
				for (String region : phones.getSupportedRegions())
					list.add(map("Code", region, "Id", UUID.nameUUIDFromBytes(region.getBytes(StandardCharsets.UTF_8)).toString(),
							"Name", countryName(region), "Dial", String.valueOf(phones.getCountryCodeForRegion(region))));
				list.sort(Comparator.comparing(m -> (String) m.get("Name")));
				return ok(list);
			}
			case "GetCitiesQuery": {
				String search = trim(p.get("Search")).toLowerCase(Locale.ROOT), country = trim(p.get("Country"));
				Double lat = number(p.get("Latitude")), lon = number(p.get("Longitude"));
				List<City> found = new ArrayList<>();
				for (City city : cities)
					if (city.name.toLowerCase(Locale.ROOT).contains(search) && (country.isEmpty() || city.country.equalsIgnoreCase(country))) found.add(city);
				found.sort(lat == null || lon == null ? Comparator.comparing(City::name) : Comparator.comparingDouble(x -> x.km(lat, lon)));
				List<Object> list = new ArrayList<>();
				for (City x : found)
					list.add(map("LocationId", x.id, "CountryCode", x.country, "CityCode", x.code, "CountryName", countryName(x.country), "CityName", x.name, "State", x.state));
				return ok(list);
			}
			case "GetMainByCoordinateQuery": {
				Double lat = number(p.get("Latitude")), lon = number(p.get("Longitude"));
				if (lat == null || lon == null) return refuse("Latitude", "Your location is not known. Please search for your city.");
				String country = trim(p.get("Country"));
				List<City> near = new ArrayList<>();
				for (City city : cities) if (city.country.equalsIgnoreCase(country)) near.add(city);
				if (near.isEmpty()) near.addAll(cities);
				near.sort(Comparator.comparingDouble(x -> x.km(lat, lon)));
				List<Object> list = new ArrayList<>();
				for (City x : near.subList(0, Math.min(5, near.size())))
					list.add(map("LocationId", x.id, "CountryCode", x.country, "CountryName", countryName(x.country), "CityCode", x.code, "CityName", x.name,
							"Distance", Math.round(x.km(lat, lon) * 10) / 10.0));
				return ok(list);
			}
		}
		return refuse("incType", "The server does not know the request \"" + type + "\".");
	}

	private Object transaction(Account me, Map<String, String> p) {
		if (blank(p.get("signed_tx"))) return refuse("signed_tx", "No transaction was sent.");
		RawTransaction tx;
		try {
			tx = TransactionDecoder.decode(p.get("signed_tx"));
		} catch (RuntimeException e) {
			return refuse("signed_tx", "The transaction could not be decoded.");
		}
		if (!(tx instanceof SignedRawTransaction)) return refuse("signed_tx", "The transaction is not signed.");
		String from;
		try {
			from = ((SignedRawTransaction) tx).getFrom().toLowerCase(Locale.ROOT);
		} catch (Exception e) {
			return refuse("signed_tx", "The transaction's signature is not valid.");
		}
		BigInteger expected = nonces.getOrDefault(from, BigInteger.ZERO);
		// Only nonces below the next one are refused. A higher nonce is applied at once and the
		// next nonce jumps past it, whereas an Ethereum node holds such a transaction back until
		// the gap is filled.
		if (tx.getNonce().compareTo(expected) < 0) return refuse("signed_tx", "Nonce too low: the next nonce of " + from + " is " + expected + ".");
		// For an EIP-1559 transaction the full maxFeePerGas is used as the price. Ethereum instead
		// charges the effective price, the base fee plus the tip, capped at that maximum.
		BigInteger price = tx.getGasPrice() != null ? tx.getGasPrice()
				: tx.getTransaction() instanceof Transaction1559 ? ((Transaction1559) tx.getTransaction()).getMaxFeePerGas() : BigInteger.ZERO;
		BigInteger value = tx.getValue() == null ? BigInteger.ZERO : tx.getValue();
		BigInteger cost = tx.getGasLimit().multiply(price).add(value), balance = balances.getOrDefault(from, BigInteger.ZERO);
		if (balance.compareTo(cost) < 0) return refuse("signed_tx", "Insufficient funds for gas * price + value: " + from + " holds " + ether(balance) + " ETH, needs " + ether(cost) + " ETH.");
		// The whole gasLimit × price is taken from the sender, unlike Ethereum, which charges only
		// the gas used and returns the rest.
		balances.put(from, balance.subtract(cost));
		nonces.put(from, tx.getNonce().add(BigInteger.ONE));
		me.addresses.add(from);
		String identity = trim(p.get("IdentityType")).toLowerCase(Locale.ROOT);
		if (!identity.isEmpty()) me.identityAddress.put(identity, from);
		String contract = null;
		// On a deployment the value leaves the sender but is credited nowhere, whereas Ethereum
		// adds it to the new contract's balance.
		if (tx.getTo() == null || Numeric.cleanHexPrefix(tx.getTo()).isEmpty()) {
			contract = ContractUtils.generateContractAddress(from, tx.getNonce()).toLowerCase(Locale.ROOT);
			contracts.put(contract, from);
			me.deployed.put(identity.isEmpty() ? "did" : identity, contract);
			me.lastDeployment = contract;
		} else {
			balances.merge(tx.getTo().toLowerCase(Locale.ROOT), value, BigInteger::add);
		}
		return ok(map("TransactionHash", Numeric.toHexString(Hash.sha3(Numeric.hexStringToByteArray(p.get("signed_tx")))),
				"From", from, "Nonce", tx.getNonce().toString(), "ContractAddress", contract));
	}

	// ---- state helpers ----

	private static class Account {
		final String id = UUID.randomUUID().toString();
		String first, last, email, password, phone, locationId, country, city, login, pgp, fbToken;
		String travelPhone, deviceToken, deviceType, lastDeployment;
		Boolean travelMode;
		int invites;
		JsonArray imported = new JsonArray();
		final Map<String, Object> settings = new LinkedHashMap<>();
		final Map<String, String> avatars = new LinkedHashMap<>();      // profile type -> image id
		final Map<String, String[]> data = new LinkedHashMap<>();       // identity -> {contract, hash, data}
		final Set<String> edited = new HashSet<>();
		final Set<String> addresses = new LinkedHashSet<>();
		final Map<String, String> identityAddress = new HashMap<>(), deployed = new LinkedHashMap<>();

		String mainId() {
			return country + " " + city + " " + login;
		}

		String name() {
			String n = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
			return n.isEmpty() ? login : n;
		}

		boolean matches(String s) {
			String q = s == null ? "" : s.trim().replaceAll("\\s+", " ");
			return q.equalsIgnoreCase(mainId()) || q.equalsIgnoreCase(login) || q.equalsIgnoreCase(id) || (!q.isEmpty() && q.equalsIgnoreCase(email));
		}
	}

	private static class Feed {
		final String id = UUID.randomUUID().toString();
		String from, to;
		int type; // 0 = share request, 1 = data shared
		long time = System.currentTimeMillis();
		boolean read;
	}

	private record City(String id, String country, String code, String name, String state, double lat, double lon) {
		double km(double la, double lo) {
			double dLat = Math.toRadians(la - lat), dLon = Math.toRadians(lo - lon);
			double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(la)) * Math.pow(Math.sin(dLon / 2), 2);
			return 6371 * 2 * Math.asin(Math.sqrt(h));
		}
	}

	private String openSession(Ctx c, Account a) {
		c.sid = UUID.randomUUID().toString();
		sessions.put(c.sid, a.id);
		c.setCookie = c.sid;
		c.me = a;
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a.id);
		return token;
	}

	private Map<String, Object> profile(Account a) {
		List<Object> hashes = new ArrayList<>();
		for (Map.Entry<String, String[]> e : a.data.entrySet())
			hashes.add(map("Identity", e.getKey(), "Contract", e.getValue()[0], "Hash", e.getValue()[1], "PublicKey", a.identityAddress.getOrDefault(e.getKey(), "")));
		Map<String, Object> d = map("Id", a.id, "First", a.first, "Last", a.last, "Email", a.email, "Phone", a.phone,
				"MainUserId", map("Country", a.country, "City", a.city, "Login", a.login, "LocationId", a.locationId),
				"Hashes", hashes,
				"UserKeys", a.pgp == null ? List.of() : List.of(map("KeyName", "PGP", "KeyValue", a.pgp)),
				"Avatars", a.avatars, "Settings", a.settings, "TravelMode", a.travelMode, "TravelPhone", a.travelPhone, "DeviceToken", a.deviceToken);
		// the same account in ContactModel.parse's field names
		d.putAll(map("id", a.id, "firstname", a.first, "lastname", a.last, "main_name", a.login, "country", a.country, "city", a.city, "publicKey", a.pgp,
				"profiles", List.of(), "contacts", contacts(a)));
		return d;
	}

	/** Imported phone contacts (those on Main as that account, the rest with their phones) plus accounts that shared with a. */
	private List<Object> contacts(Account a) {
		List<Object> out = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		for (JsonElement e : a.imported) {
			if (!e.isJsonObject()) continue;
			JsonObject o = e.getAsJsonObject();
			List<Object> phoneList = new ArrayList<>(), emailList = new ArrayList<>();
			Account onMain = null;
			if (o.has("Phones") && o.get("Phones").isJsonArray())
				for (JsonElement ph : o.getAsJsonArray("Phones")) {
					String number = ph.isJsonObject() ? str(ph.getAsJsonObject(), "Phone") : null;
					if (blank(number)) continue;
					phoneList.add(map("phone", number, "type", str(ph.getAsJsonObject(), "Type")));
					Account owner = byPhone(phone(number, a.country));
					if (owner != null && owner != a && onMain == null) onMain = owner;
				}
			if (o.has("Emails") && o.get("Emails").isJsonArray())
				for (JsonElement em : o.getAsJsonArray("Emails"))
					if (em.isJsonObject() && !blank(str(em.getAsJsonObject(), "Email"))) emailList.add(map("email", str(em.getAsJsonObject(), "Email"), "type", "email"));
			Map<String, Object> basic = map("phones", phoneList, "emails", emailList);
			if (onMain != null) {
				if (seen.add(onMain.id)) out.add(contact(onMain, basic));
			} else if (!phoneList.isEmpty()) {
				out.add(map("id", UUID.nameUUIDFromBytes((a.id + o).getBytes(StandardCharsets.UTF_8)).toString(), "firstname", str(o, "First"), "lastname", str(o, "Last"),
						"status", "", "profiles", List.of(map("type", "Basic", "profile", basic))));
			}
		}
		for (Feed f : feed)
			if (f.type == 1 && f.to.equals(a.id) && seen.add(f.from))
				out.add(contact(accounts.get(f.from), map("phones", List.of(), "emails", List.of())));
		return out;
	}

	private static Map<String, Object> contact(Account m, Map<String, Object> basic) {
		return map("id", m.id, "firstname", m.first, "lastname", m.last, "main_name", m.login, "country", m.country, "city", m.city,
				"publicKey", m.pgp, "status", "", "profiles", List.of(map("type", "Basic", "profile", basic)));
	}

	private String addFeed(int type, Account from, Account to) {
		Feed f = new Feed();
		f.type = type;
		f.from = from.id;
		f.to = to.id;
		feed.add(f);
		return f.id;
	}

	private void markRead(int type, Account from, Account to) {
		for (Feed f : feed) if (f.type == type && f.from.equals(from.id) && f.to.equals(to.id)) f.read = true;
	}

	private String newContract() {
		BigInteger nonce = nonces.getOrDefault(deployer, BigInteger.ZERO);
		nonces.put(deployer, nonce.add(BigInteger.ONE));
		String address = ContractUtils.generateContractAddress(deployer, nonce).toLowerCase(Locale.ROOT);
		contracts.put(address, deployer);
		return address;
	}

	private Account find(String userId) {
		if (blank(userId)) return null;
		if (accounts.containsKey(userId)) return accounts.get(userId);
		for (Account a : accounts.values()) if (a.matches(userId)) return a;
		return null;
	}

	private Account byEmail(String email) {
		for (Account a : accounts.values()) if (!blank(email) && email.trim().equalsIgnoreCase(a.email)) return a;
		return null;
	}

	private Account byPhone(String phone) {
		for (Account a : accounts.values()) if (phone != null && phone.equals(a.phone)) return a;
		return null;
	}

	private boolean mainIdTaken(String country, String city, String login) {
		for (Account a : accounts.values())
			if (a.login.equalsIgnoreCase(login) && (country.isEmpty() || a.country.equalsIgnoreCase(country)) && (city.isEmpty() || a.city.equalsIgnoreCase(city))) return true;
		return false;
	}

	private synchronized byte[] avatar(Map<String, String> p) {
		String id = p.get("ImgId");
		if (id != null && images.containsKey(id)) return images.get(id);
		Account a = find(id != null && !id.isEmpty() && !id.equals("null") ? id : p.get("UserId"));
		if (a == null || a.avatars.isEmpty()) return null;
		String type = p.getOrDefault("ProfileType", "Social");
		for (Map.Entry<String, String> e : a.avatars.entrySet()) if (e.getKey().equalsIgnoreCase(type)) return images.get(e.getValue());
		return images.get(a.avatars.values().iterator().next());
	}

	/** A phone as E.164 digits without "+"; numbers without a country code are read in the given region. */
	private String phone(String raw, String region) {
		if (raw == null) return null;
		String digits = raw.replaceAll("[^0-9]", "");
		try {
			if (!raw.trim().startsWith("+") && region != null) {
				Phonenumber.PhoneNumber local = phones.parse(raw, region.toUpperCase(Locale.ROOT));
				if (phones.isValidNumber(local)) return phones.format(local, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
			}
			Phonenumber.PhoneNumber n = phones.parse("+" + digits, null);
			if (phones.isValidNumber(n)) return phones.format(n, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
		} catch (Exception ignored) {
		}
		return digits;
	}

	private boolean valid(String e164digits) {
		try {
			return e164digits != null && phones.isValidNumber(phones.parse("+" + e164digits, null));
		} catch (Exception e) {
			return false;
		}
	}

	/** The Avatar form field: base64, or the numbers of a byte array ("[1, -2, ...]" / "1,-2,..."). */
	private static byte[] bytes(String raw) {
		if (blank(raw)) return null;
		String s = raw.trim();
		if (s.matches("\\[?\\s*-?\\d+(\\s*,\\s*-?\\d+)*\\s*]?")) {
			String[] parts = s.replaceAll("[\\[\\]\\s]", "").split(",");
			byte[] b = new byte[parts.length];
			for (int i = 0; i < parts.length; i++) b[i] = (byte) Integer.parseInt(parts[i]);
			return b;
		}
		try {
			return Base64.getMimeDecoder().decode(s.replace(' ', '+').replace('-', '+').replace('_', '/'));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String ether(BigInteger wei) {
		return new BigDecimal(wei).divide(new BigDecimal(WEI)).stripTrailingZeros().toPlainString();
	}

	private static String countryName(String region) {
		return new Locale("", region).getDisplayCountry(Locale.ENGLISH);
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	private static Double number(String s) {
		try {
			return blank(s) ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** stubs/server/cities.csv from the working directory (Maven runs in the repository root), else /cities.csv on the classpath. */
	private static List<City> loadCities() {
		List<City> list = new ArrayList<>();
		try {
			Path file = Path.of("stubs/server/cities.csv");
			List<String> lines;
			if (Files.exists(file)) {
				lines = Files.readAllLines(file, StandardCharsets.UTF_8);
			} else {
				InputStream in = BackendServer.class.getResourceAsStream("/cities.csv");
				if (in == null) return list;
				try (in) {
					lines = Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R"));
				}
			}
			for (String line : lines) {
				String[] f = line.split(",");
				if (line.startsWith("#") || f.length < 7 || f[0].equals("LocationId")) continue;
				list.add(new City(f[0], f[1], f[2], f[3], f[4], Double.parseDouble(f[5]), Double.parseDouble(f[6])));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
}
