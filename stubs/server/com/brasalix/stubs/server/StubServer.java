/*
 * Stand-in for the app's server (test code): the one index.php URL of the app (Base64 parameters, operation
 * chosen by the decoded "action"), the SDK actions the app reaches (getstrings, stats, registerdevice, push
 * tracking, getnote), a Places-style autocomplete and the images it hands out. Seed data: stubs/server/seed.json
 * (system property stubserver.seed); texts: src/main/assets (stubserver.assets); the rest is kept in memory.
 * Run alone: java -cp <classes>:<android-all jar> com.brasalix.stubs.server.StubServer [port]
 */
package com.brasalix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Handles requests one at a time under a synchronized handle; a delay set for an action sleeps
 * before the lock is taken, so other requests pass meanwhile. Shops, messages, accounts,
 * favourites and marks are kept only in memory, built from the seed file at start. For /index.php,
 * query values are Base64-decoded leniently, body fields fill only keys the query lacks, and the
 * decoded action picks the answer; an unknown action or a thrown error gives an empty JSON array.
 * Its autocomplete predictions hold only a description, at most five, unlike Places predictions,
 * which also carry a place id.
 */
public class StubServer implements HttpHandler {

	private static final String JSON = "application/json; charset=utf-8", TEXTE = "text/plain; charset=utf-8";
	private static final int PAGE = 20;
	private static final double RAYON_KM = 20;
	private static final String[] CHAMPS = {"name", "lat", "lng", "id_element", "id_google_place", "reference", "adresse",
			"cp", "ville", "region", "pays", "tel", "website", "description", "categorie"};
	// shop field, then the account form's parameter (add_user / update_user)
	private static final String[] FICHE = {"name", "etablissement", "adresse", "adresse", "cp", "cp", "ville", "ville",
			"region", "dep", "pays", "pays", "tel", "telephone", "description", "description", "categorie", "categorie",
			"lat", "lat", "lng", "lng"};

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});
	private final JSONObject seed;
	private final List<JSONObject> magasins = new ArrayList<>(), messages = new ArrayList<>(), users = new ArrayList<>(),
			abus = new ArrayList<>();
	private final List<String> outbox = new ArrayList<>(), stats = new ArrayList<>(), suivis = new ArrayList<>(),
			requetes = new ArrayList<>();
	// favourites: device -> shop ids; read marks and deliveries: message id -> devices
	private final Map<String, Set<String>> favoris = new HashMap<>(), lus = new HashMap<>(), livres = new HashMap<>();
	private final Map<String, JSONObject> devices = new HashMap<>();
	private final Map<String, double[]> positions = new HashMap<>();
	private final Map<String, Integer> gratuits = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	// Base64 action -> ms its answers are held back, outside the lock (see delay)
	private final Map<String, Long> retards = new ConcurrentHashMap<>();
	private int nextId = 1;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("[stub-server] http://127.0.0.1:" + port + "/index.php");
		Thread.currentThread().join();
	}

	/** Starts the server in-process; started from a daemon thread, its dispatcher thread is a daemon too. */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			Thread t = new Thread(s.server::start);
			t.setDaemon(true);
			t.start();
			t.join();
			return s;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Gives the shop one free message or hotspot: allow_msg answers "1" until a send uses it. */
	public synchronized void grantFreeMessage(String shopIdElement) {
		gratuits.merge(shopIdElement, 1, Integer::sum);
	}

	/** Holds back the answers to an action by ms, letting other requests through meanwhile (0: at once). */
	public void delay(String action, long ms) {
		retards.put(b64(action), ms);
	}

	/** The devices registered for push: deviceuid -> what registerdevice sent. */
	public synchronized Map<String, JSONObject> devices() {
		return new HashMap<>(devices);
	}

	/** The push tracking calls as received: action, deviceuid and message. */
	public synchronized List<String> suivis() {
		return new ArrayList<>(suivis);
	}

	/** The query strings of the requests received, in order. */
	public synchronized List<String> requetes() {
		return new ArrayList<>(requetes);
	}

	/** The abuse reports as received. */
	public synchronized List<JSONObject> abus() {
		return new ArrayList<>(abus);
	}

	private StubServer(int port) throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stubserver.seed",
				"stubs/server/seed.json"))), UTF_8));
		JSONObject v = seed.getJSONObject("ville");
		JSONArray l = seed.getJSONArray("magasins");
		for (int i = 0; i < l.length(); i++) {
			JSONArray a = l.getJSONArray(i);
			String id = "" + nextId++;
			magasins.add(new JSONObject().put("id_element", id).put("id_google_place", "gp_" + id).put("reference", "ref_" + id)
					.put("name", a.getString(0)).put("categorie", a.getString(1)).put("adresse", a.getString(2))
					.put("cp", a.getString(3)).put("ville", v.getString("nom")).put("region", v.getString("region"))
					.put("pays", v.getString("pays"))
					.put("lat", String.format(Locale.US, "%.5f", v.getDouble("lat") + (i * 7 % 13 - 6) * 0.004))
					.put("lng", String.format(Locale.US, "%.5f", v.getDouble("lng") + (i * 11 % 17 - 8) * 0.005))
					.put("tel", i % 9 == 8 ? "" : String.format("04 78 %02d %02d %02d", 10 + i, i * 37 % 100, i * 53 % 100))
					.put("website", i % 5 == 4 ? "" : "http://www.example.com/magasin" + id)
					.put("description", i % 6 == 5 ? "" : "<p><b>" + a.getString(0) + "</b> vous accueille au " + a.getString(2) + ".</p>")
					.put("photo", "/img/magasin" + id + ".png"));
		}
		long now = System.currentTimeMillis();
		l = seed.getJSONArray("messages");
		for (int i = 0; i < l.length(); i++) {
			JSONObject s = l.getJSONObject(i), m = magasin(s.getString("magasin"));
			boolean h = s.has("debut");
			message(m, s.getString("texte"), s.optString("photo"), h ? now + s.getLong("debut") * 60000 : -1,
					h ? now + s.getLong("fin") * 60000 : -1, m.optString("lat"), m.optString("lng"));
		}
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", ex -> {
			Long ms = retards.get(String.valueOf(ex.getRequestURI().getRawQuery()).replaceAll(".*\\baction=([^&]*).*", "$1"));
			if (ms != null) try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				return;
			}
			handle(ex);
		});
		server.setExecutor(executor);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String chemin = ex.getRequestURI().getPath(), q = ex.getRequestURI().getRawQuery();
			String hote = "http://" + ex.getRequestHeaders().getFirst("Host");
			requetes.add(String.valueOf(q));
			if (chemin.equals("/index.php")) index(ex, hote);
			else if (chemin.startsWith("/place/autocomplete")) autocomplete(ex, q);
			else image(ex, chemin.equals("/thumb") ? q.substring(q.indexOf("img=") + 4).replaceFirst("^https?://[^/]*", "") : chemin);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, JSON, "[]");
		}
	}

	private void index(HttpExchange ex, String hote) throws Exception {
		Map<String, String> p = new HashMap<>(), corps = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(kv.substring(0, i), dec(kv.substring(i + 1)));
		}
		byte[] body = lire(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), texte = new String(body, UTF_8).trim();
		String photo = null;
		if (type.startsWith("multipart")) photo = upload(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), corps);
		else if (texte.startsWith("{")) {
			JSONObject j = new JSONObject(texte);
			for (Iterator<String> it = j.keys(); it.hasNext(); ) {
				String k = it.next();
				corps.put(k, j.optString(k));
			}
		} else if (texte.startsWith("data=") && !texte.startsWith("data=%")) corps.put("data", texte.substring(5)); // raw; URL-encoded below
		else for (String kv : texte.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) corps.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		for (Map.Entry<String, String> e : corps.entrySet()) p.putIfAbsent(e.getKey(), e.getValue());

		String a = p.getOrDefault("action", ""), dev = p.getOrDefault("deviceuid", "");
		JSONObject m = magasin(p.get("id_magasin"));
		Object r = new JSONObject().put("return", b64("1"));
		switch (a) {
		case "recherche":
			r = recherche(p, corps.containsKey("token") ? corps.get("token") : p.get("token"), dev, hote);
			break;
		case "categorie":
			JSONArray c = seed.getJSONArray("categories");
			r = new JSONArray();
			for (int i = 0; i < c.length(); i++) {
				JSONObject x = c.getJSONObject(i);
				((JSONArray) r).put(o("id_categorie", x.getString("id_categorie"), "title", x.getString("title"),
						"description", x.getString("description")));
			}
			break;
		case "pub":
			r = new JSONArray();
			JSONArray l = seed.getJSONArray("pubs");
			for (int i = 0; i < l.length(); i++) {
				JSONObject x = l.getJSONObject(i);
				String img = hote + "/img/" + x.getString("key") + ".png";
				if (x.getString("type").equals(p.getOrDefault("type_recherche", ""))) {
					((JSONArray) r).put(o("key", x.getString("key"), "url", x.getString("url"), "duration", x.getString("duration"),
							"image", img, "picture_iphone", img));
					break;
				}
			}
			break;
		case "send_abus":
			abus.add(new JSONObject(p));
			break;
		case "add_favoris":
			if (m != null) favs(dev).add(id(m));
			break;
		case "del_favoris":
			if (m != null) favs(dev).remove(id(m));
			break;
		case "get_messages":
		case "get_all_messages":
			r = messages(magasin(p.get("id")), a.equals("get_all_messages"), hote);
			break;
		case "get_connexion":
			r = new JSONArray();
			JSONObject u = utilisateur(p.get("email"));
			if (u != null && u.getString("mdp").equalsIgnoreCase(p.get("mdp")))
				((JSONArray) r).put(o("id_user", u.getString("id_user"), "firstname", u.optString("firstname"), "lastname",
						u.optString("lastname"), "email", u.getString("email"), "tel", u.optString("tel"), "id_magasin",
						u.optString("id_magasin"), "mdp", u.getString("mdp")));
			break;
		case "get_magasin_by_id":
			r = m == null ? new JSONArray() : new JSONArray().put(sortie(m, dev, hote, ""));
			break;
		case "allow_msg":
			r = new JSONArray().put(o("return", m != null && gratuits.containsKey(id(m)) ? "1" : "0"));
			break;
		case "del_message":
			messages.removeIf(x -> x.optString("id_element").equals(p.get("id")));
			break;
		case "add_message":
		case "add_hotspot":
			nouveau(p, photo, a.equals("add_hotspot"));
			break;
		case "get_favoris":
			List<JSONObject> f = new ArrayList<>();
			for (JSONObject x : magasins) if (favs(dev).contains(id(x))) f.add(x);
			f.sort(Comparator.comparing((JSONObject x) -> categorie(x).optString("title")).thenComparing(x -> x.optString("name")));
			r = new JSONArray();
			for (JSONObject x : f) ((JSONArray) r).put(sortie(x, dev, hote, ""));
			break;
		case "get_hotspot_unread":
			r = new JSONArray();
			for (JSONObject h : hotspotsNonLus(dev)) ((JSONArray) r).put(sortie(magasin(h.getString("magasin")), dev, hote, ""));
			break;
		case "get_message_unread":
			r = new JSONArray();
			for (JSONObject x : magasins) {
				int n = messagesNonLus(x, dev);
				if (n > 0) ((JSONArray) r).put(o("id_magasin", x.getString("id_google_place"), "nb", "" + n));
			}
			break;
		case "set_unread":
			if (m != null) for (JSONObject x : messages) if (x.getString("magasin").equals(id(m))) marques(lus, x).add(dev);
			break;
		case "get_notif":
			int n = hotspotsNonLus(dev).size();
			for (JSONObject x : magasins) n += messagesNonLus(x, dev);
			r = "" + n;
			break;
		case "add_user":
		case "update_user":
			compte(p, photo, a.equals("add_user"));
			break;
		case "del_user":
			users.removeIf(x -> x.optString("email").equalsIgnoreCase(p.get("email")) && x.optString("mdp").equalsIgnoreCase(p.get("mdp")));
			break;
		case "verif_hotspot":
			double[] pos = position(p.get("lat"), p.get("lng"));
			if (pos != null) {
				positions.put(dev, pos);
				for (JSONObject h : messages) if (actif(h) && km(pos, h) <= RAYON_KM) marques(livres, h).add(dev);
			}
			break;
		case "mdp_oublie":
			u = utilisateur(p.get("email"));
			if (u != null) {
				String mdp = Long.toString(System.nanoTime() % 2821109907456L, 36);
				u.put("mdp", md5(mdp));
				outbox.add(u.getString("email") + " : " + mdp);
				System.out.println("[stub-server] mail to " + u.getString("email") + ": new password " + mdp);
			}
			break;
		case "get_hotspot":
			r = hotspots(p, dev);
			break;
		case "get_message_partage":
			r = new JSONArray();
			if (m != null) {
				JSONObject t = seed.getJSONObject("partage");
				String nom = or(p.get("name_magasin"), m.getString("name")), adr = m.getString("adresse") + ", "
						+ m.getString("cp") + " " + m.getString("ville"), lien = lienPartage(m, hote);
				((JSONArray) r).put(o("objet", t.getString("objet").replace("{nom}", nom), "corps", t.getString("corps")
						.replace("{nom}", nom).replace("{adresse}", adr).replace("{lien}", lien)));
			}
			break;
		case "info":
			r = seed.getJSONObject("pages").optString(p.getOrDefault("data1", ""));
			break;
		case "shareinfo":
			r = pagePartage(m, p.get("id_social"), hote);
			break;
		case "getstrings":
			send(ex, JSON, textes(p.getOrDefault("lang", "fr")));
			return;
		case "stats":
			stats.add(p.get("data"));
			r = "OK";
			break;
		case "registerdevice":
			devices.put(dev, new JSONObject(p));
			r = "OK";
			break;
		case "getnote":
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
			JSONObject note = seed.getJSONObject("note");
			for (Iterator<String> it = note.keys(); it.hasNext(); ) {
				String k = it.next();
				xml.append('<').append(k).append('>').append(note.getString(k).replace("&", "&amp;").replace("<", "&lt;"))
						.append("</").append(k).append('>');
			}
			send(ex, "text/xml; charset=utf-8", xml.append("</root>").toString());
			return;
		case "trackpushopen":
		case "trackpushurlload":
		case "trackpushappopen":
		case "majdeliver":
			suivis.add(a + " " + dev + " " + p.getOrDefault("message", ""));
			r = "OK";
			break;
		default:
			r = new JSONArray();
		}
		send(ex, !(r instanceof String) ? JSON : a.equals("info") || a.equals("shareinfo") ? "text/html; charset=UTF-8" : TEXTE,
				r.toString());
	}

	private JSONArray recherche(Map<String, String> p, String token, String dev, String hote) throws JSONException {
		int debut = 0;
		try {
			debut = Integer.parseInt(token.trim());
		} catch (Exception e) {
			// no token: first page
		}
		String type = p.getOrDefault("type", ""), nom = norm(p.getOrDefault("nom", ""));
		boolean libres = "0".equals(p.get("compte"));
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject m : magasins)
			if ((type.isEmpty() || m.optString("categorie").equals(p.get("id_categorie"))
					|| type.equals(categorie(m).optString("description")))
					&& norm(m.optString("name")).contains(nom) && !(libres && proprietaire(id(m)) != null)) l.add(m);
		double[] pos = position(p.get("lat"), p.get("lng"));
		if (pos != null) l.sort(Comparator.comparingDouble(m -> km(pos, m)));
		String suite = debut + PAGE < l.size() ? "" + (debut + PAGE) : "";
		JSONArray r = new JSONArray();
		for (int i = debut; i < Math.min(l.size(), debut + PAGE); i++) r.put(sortie(l.get(i), dev, hote, suite));
		return r;
	}

	/** A shop as the parsers read it (§3.1), every value Base64. */
	private JSONObject sortie(JSONObject m, String dev, String hote, String token) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : CHAMPS) o.put(k, b64(m.optString(k)));
		String id = id(m), photo = m.optString("photo"), url = photo.isEmpty() ? "" : hote + photo;
		int n = 0;
		for (Set<String> f : favoris.values()) if (f.contains(id)) n++;
		return o.put("photo", b64(url)).put("thumb", b64(url.isEmpty() ? "" : hote + "/thumb?img=" + url))
				.put("token", b64(token)).put("brasalix", b64(proprietaire(id) != null ? "1" : "0"))
				.put("nb_favoris", b64("" + n)).put("favoris", b64(favs(dev).contains(id) ? "1" : "0"))
				.put("data15", b64(categorie(m).optString("title")));
	}

	private JSONArray messages(JSONObject m, boolean tout, String hote) throws JSONException {
		JSONArray r = new JSONArray();
		if (m != null) for (int i = messages.size() - 1; i >= 0; i--) {
			JSONObject x = messages.get(i);
			if (!x.getString("magasin").equals(id(m))) continue;
			boolean h = x.getLong("debut") >= 0;
			String photo = x.optString("photo"), url = photo.isEmpty() ? "" : hote + photo;
			JSONObject o = o("id_element", x.getString("id_element"), "title", m.getString("name"), "description",
					x.getString("texte"), "picture", url, "thumb", url.isEmpty() ? "" : hote + "/thumb?img=" + url,
					"date", date(h ? x.getLong("debut") : x.getLong("cree"), "dd/MM/yyyy HH:mm"));
			if (tout) o.put("date_fin", b64(h ? date(x.getLong("fin"), "dd/MM/yyyy HH:mm") : ""))
					.put("people", b64("" + marques(livres, x).size())).put("favoris", b64("" + marques(lus, x).size()));
			r.put(o);
		}
		return r;
	}

	private JSONArray hotspots(Map<String, String> p, String dev) throws JSONException {
		double[] pos = position(p.get("lat"), p.get("lng"));
		if (pos == null) pos = positions.get(dev);
		JSONArray r = new JSONArray();
		for (JSONObject h : messages)
			if (actif(h) && (pos == null || km(pos, h) <= RAYON_KM)) {
				JSONObject m = magasin(h.getString("magasin"));
				r.put(o("id_element", h.getString("id_element"), "title", m.getString("name"), "description", h.getString("texte"),
						"lat", h.getString("lat"), "lng", h.getString("lng"), "date", date(h.getLong("debut"), "dd/MM/yyyy"),
						"heure", date(h.getLong("debut"), "HH:mm") + " - " + date(h.getLong("fin"), "HH:mm"), "device_id", "",
						"id_magasin", id(m), "nom_magasin", m.getString("name")));
			}
		return r;
	}

	/** Hotspots not ended and not read by the device, of its favourite shops or delivered to it. */
	private List<JSONObject> hotspotsNonLus(String dev) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (JSONObject h : messages)
			if (h.getLong("debut") >= 0 && h.getLong("debut") <= now && h.getLong("fin") > now && !marques(lus, h).contains(dev)
					&& (favs(dev).contains(h.getString("magasin")) || marques(livres, h).contains(dev))) l.add(h);
		return l;
	}

	private int messagesNonLus(JSONObject m, String dev) throws JSONException {
		int n = 0;
		if (favs(dev).contains(id(m))) for (JSONObject x : messages)
			if (x.getLong("debut") < 0 && x.getString("magasin").equals(id(m)) && !marques(lus, x).contains(dev)) n++;
		return n;
	}

	private void nouveau(Map<String, String> p, String photo, boolean hotspot) throws JSONException {
		JSONObject m = magasin(p.get("id"));
		if (m == null) return;
		long now = System.currentTimeMillis(), debut = -1, fin = -1;
		if (hotspot) {
			debut = date(p.get("date"), now);
			fin = date(p.get("date_fin"), debut + 3600000);
			if (fin < debut) {
				long t = fin;
				fin = debut;
				debut = t;
			}
		}
		message(m, p.getOrDefault("message", ""), photo, debut, fin, or(p.get("lat"), m.optString("lat")),
				or(p.get("lng"), m.optString("lng")));
		gratuits.computeIfPresent(id(m), (k, n) -> n > 1 ? n - 1 : null);
	}

	private void message(JSONObject m, String texte, String photo, long debut, long fin, String lat, String lng) throws JSONException {
		messages.add(new JSONObject().put("id_element", "" + nextId++).put("magasin", id(m)).put("texte", texte)
				.put("photo", photo == null ? "" : photo).put("cree", System.currentTimeMillis()).put("debut", debut)
				.put("fin", fin).put("lat", lat).put("lng", lng));
	}

	/** add_user / update_user: the account (email is the key) and the shop's card from the form. */
	private void compte(Map<String, String> p, String photo, boolean creation) throws Exception {
		JSONObject u = utilisateur(p.get("email"));
		if (creation == (u != null)) return;
		JSONObject m = magasin(p.get("id_magasin"));
		if (m == null) m = magasin(creation ? p.get("reference") : u.optString("id_magasin"));
		if (m == null) {
			String id = "" + nextId++;
			magasins.add(m = new JSONObject().put("id_element", id).put("id_google_place", or(p.get("id_magasin"), "gp_" + id))
					.put("reference", or(p.get("reference"), "ref_" + id)).put("photo", ""));
		}
		if (creation) users.add(u = new JSONObject().put("id_user", "" + nextId++).put("email", p.get("email")));
		u.put("firstname", p.get("prenom")).put("lastname", p.get("nom")).put("tel", p.get("tel")).put("id_magasin", id(m));
		if (!p.getOrDefault("mdp", "").isEmpty()) u.put("mdp", p.get("mdp").toLowerCase());
		for (int i = 0; i < FICHE.length; i += 2) {
			String v = p.get(FICHE[i + 1]);
			if (v != null && !(v.isEmpty() && (FICHE[i].equals("lat") || FICHE[i].equals("lng")))) m.put(FICHE[i], v);
		}
		if (photo != null) m.put("photo", photo);
	}

	private String lienPartage(JSONObject m, String hote) {
		return hote + "/index.php?action=" + b64("shareinfo") + "&id_magasin=" + b64(id(m)) + "&id=" + id(m);
	}

	/** The share page (R34): the shop's card and the link to the network's own share page. */
	private String pagePartage(JSONObject m, String social, String hote) throws Exception {
		if (m == null) return "<html><body></body></html>";
		String lien = URLEncoder.encode(lienPartage(m, hote), "UTF-8"), nom = m.getString("name");
		String cible = "1".equals(social) ? "https://www.facebook.com/sharer/sharer.php?u=" + lien
				: "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(nom, "UTF-8") + "&url=" + lien;
		return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
				+ (m.optString("photo").isEmpty() ? "" : "<img src=\"" + hote + m.getString("photo") + "\">") + "<h2>" + nom
				+ "</h2><p>" + m.optString("adresse") + "<br>" + m.optString("cp") + " " + m.optString("ville") + "</p><p><a href=\""
				+ cible + "\">Partager sur " + ("1".equals(social) ? "Facebook" : "Twitter") + "</a></p></body></html>";
	}

	private String textes(String lang) throws IOException {
		Path dir = Paths.get(System.getProperty("stubserver.assets", "src/main/assets"));
		Path f = dir.resolve("apnl_strings_" + lang.replaceAll("^apnl_strings_|\\.json$", "") + ".json");
		if (!Files.exists(f)) f = dir.resolve("apnl_strings_fr.json");
		return Files.exists(f) ? new String(Files.readAllBytes(f), UTF_8) : "{}";
	}

	private void autocomplete(HttpExchange ex, String q) throws Exception {
		String input = "";
		for (String kv : q.split("&")) if (kv.startsWith("input=")) input = norm(URLDecoder.decode(kv.substring(6), "UTF-8").trim());
		JSONArray r = new JSONArray();
		for (String d : adresses().keySet()) if (r.length() < 5 && norm(d).contains(input)) r.put(new JSONObject().put("description", d));
		send(ex, JSON, new JSONObject().put("status", r.length() > 0 ? "OK" : "ZERO_RESULTS").put("predictions", r).toString());
	}

	/** The coordinates of the first known address that holds the text (a phone's geocoder), or null. */
	public synchronized double[] geocode(String texte) {
		for (Map.Entry<String, double[]> e : adresses().entrySet()) if (norm(e.getKey()).contains(norm(texte.trim()))) return e.getValue();
		return null;
	}

	/** The addresses the autocomplete offers, the city's then each shop's, with their coordinates. */
	private Map<String, double[]> adresses() {
		JSONObject v = seed.optJSONObject("ville");
		Map<String, double[]> a = new LinkedHashMap<>();
		for (JSONObject m : magasins)
			a.putIfAbsent(m.optString("ville") + ", " + m.optString("pays"), m.optString("ville").equals(v.optString("nom"))
					? new double[]{v.optDouble("lat"), v.optDouble("lng")} : position(m.optString("lat"), m.optString("lng")));
		for (JSONObject m : magasins)
			a.putIfAbsent(m.optString("adresse") + ", " + m.optString("cp") + " " + m.optString("ville") + ", " + m.optString("pays"),
					position(m.optString("lat"), m.optString("lng")));
		return a;
	}

	/** Uploads as sent, or a solid-colour PNG made for any /img/ or /data/ name (a larger one for ads). */
	private void image(HttpExchange ex, String chemin) throws IOException {
		byte[] b = uploads.get(chemin);
		if (b == null && (chemin.startsWith("/img/") || chemin.startsWith("/data/"))) {
			boolean pub = chemin.startsWith("/img/pub");
			BufferedImage im = new BufferedImage(pub ? 300 : 160, pub ? 250 : 160, BufferedImage.TYPE_INT_RGB);
			int[] px = new int[im.getWidth() * im.getHeight()];
			Arrays.fill(px, chemin.hashCode() & 0x7f7f7f | 0x404040);
			im.setRGB(0, 0, im.getWidth(), im.getHeight(), px, 0, im.getWidth());
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(im, "png", o);
			b = o.toByteArray();
		}
		if (b == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		} else send(ex, chemin.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg", b);
	}

	/** The single "photo" part of the client's hand-written multipart body; its plain fields (the password) go to corps. */
	private String upload(byte[] b, String limite, Map<String, String> corps) {
		String s = new String(b, ISO_8859_1);
		Matcher c = Pattern.compile("name=\"(\\w+)\"\r\n\r\n([^\r]*)\r\n--" + Pattern.quote(limite)).matcher(s);
		while (c.find()) corps.put(c.group(1), new String(c.group(2).getBytes(ISO_8859_1), UTF_8));
		int debut = s.indexOf("\r\n\r\n", s.indexOf("filename=")) + 4, fin = s.lastIndexOf("\r\n--" + limite);
		if (debut < 4 || fin < debut) return null;
		Matcher x = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(s);
		String chemin = "/uploads/" + nextId++ + (x.find() && x.group(1) != null ? x.group(1).toLowerCase() : ".jpg");
		uploads.put(chemin, Arrays.copyOfRange(b, debut, fin));
		return chemin;
	}

	/** A shop by id_element, then id_google_place, then reference. */
	private JSONObject magasin(String id) {
		if (id != null && !id.isEmpty()) for (String k : new String[]{"id_element", "id_google_place", "reference"})
			for (JSONObject m : magasins) if (id.equals(m.optString(k))) return m;
		return null;
	}

	private JSONObject utilisateur(String email) {
		for (JSONObject u : users) if (u.optString("email").equalsIgnoreCase(email)) return u;
		return null;
	}

	private JSONObject proprietaire(String id) {
		for (JSONObject u : users) if (u.optString("id_magasin").equals(id)) return u;
		return null;
	}

	private JSONObject categorie(JSONObject m) {
		JSONArray c = seed.optJSONArray("categories");
		for (int i = 0; i < c.length(); i++)
			if (c.optJSONObject(i).optString("id_categorie").equals(m.optString("categorie"))) return c.optJSONObject(i);
		return new JSONObject();
	}

	private Set<String> favs(String dev) {
		return favoris.computeIfAbsent(dev, k -> new LinkedHashSet<>());
	}

	private static Set<String> marques(Map<String, Set<String>> map, JSONObject x) {
		return map.computeIfAbsent(x.optString("id_element"), k -> new HashSet<>());
	}

	private static String id(JSONObject m) {
		return m.optString("id_element");
	}

	private static boolean actif(JSONObject h) {
		long now = System.currentTimeMillis();
		return h.optLong("debut") >= 0 && h.optLong("debut") <= now && now < h.optLong("fin");
	}

	/** A known position, or null for none ("", "0.0,0.0", "-1.0"). */
	private static double[] position(String lat, String lng) {
		try {
			double la = Double.parseDouble(lat), lo = Double.parseDouble(lng);
			return la == -1 || lo == -1 || la == 0 && lo == 0 ? null : new double[]{la, lo};
		} catch (Exception e) {
			return null;
		}
	}

	private static double km(double[] pos, JSONObject m) {
		double[] q = position(m.optString("lat"), m.optString("lng"));
		if (q == null) return Double.MAX_VALUE;
		double x = Math.toRadians(q[1] - pos[1]) * Math.cos(Math.toRadians((q[0] + pos[0]) / 2)), y = Math.toRadians(q[0] - pos[0]);
		return Math.sqrt(x * x + y * y) * 6371;
	}

	private static String date(long t, String format) {
		return new SimpleDateFormat(format, Locale.FRANCE).format(new Date(t));
	}

	/** The client's "yyyy-M-d H:m" (padding unknown), local time. */
	private static long date(String s, long defaut) {
		try {
			return new SimpleDateFormat("y-M-d H:m").parse(s.trim()).getTime();
		} catch (Exception e) {
			return defaut;
		}
	}

	private static String or(String s, String defaut) {
		return s == null || s.isEmpty() ? defaut : s;
	}

	private static String norm(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	private static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString((s == null ? "" : s).getBytes(UTF_8));
	}

	/** Lenient Base64 (whitespace, URL alphabet, extra or missing padding); a value that is not Base64 stays as it is. */
	private static String dec(String v) {
		String s = v.replaceAll("\\s", "").replace('-', '+').replace('_', '/').replaceAll("=+$", "");
		while (s.length() % 4 != 0) s += "=";
		try {
			return new String(Base64.getDecoder().decode(s), UTF_8);
		} catch (IllegalArgumentException e) {
			return v.trim();
		}
	}

	/** A JSON object from key, value pairs, the values Base64. */
	private static JSONObject o(String... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put(kv[i], b64(kv[i + 1]));
		return o;
	}

	private static byte[] lire(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
		return o.toByteArray();
	}

	private static void send(HttpExchange ex, String type, String s) throws IOException {
		send(ex, type, s.getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
		if (b.length > 0) ex.getResponseBody().write(b);
		ex.close();
	}
}
