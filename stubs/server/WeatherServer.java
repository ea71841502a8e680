/*
 * Stand-in for the weather API that the app calls (GET /weather/v3.php?id=<city id>&sn=<device id>),
 * which can't be had here. It answers a city of its data file (stubs/weather.txt) with the JSON that
 * ViewPage and Widget1 read, its 7 days dated from the day of the request and its alarm issued at the
 * time of the request; an unknown city gets 404. The app's URLs reach it through the JVM's
 * http.proxyHost/http.proxyPort. Start: java stubs/server/WeatherServer.java [port] [data file]
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WeatherServer {

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18089, args.length > 1 ? args[1] : "stubs/weather.txt");
	}

	/** Serves the data file on 127.0.0.1:port; a server already there is left to answer. */
	public static void start(int port, String dataFile) throws IOException {
		final Map<String, String[]> cities = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.isEmpty()) cities.put(line.split("\t")[0], line.split("\t"));
		}
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String id = "";
			for (String p : (query == null ? "" : query).split("&")) {
				if (p.startsWith("id=")) id = p.substring(3);
			}
			String[] city = exchange.getRequestURI().getPath().endsWith("/weather/v3.php") ? cities.get(id) : null;
			byte[] body = (city == null ? "unknown city" : json(city)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(city == null ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/**
	 * A data line: id, wther, wind, thiswd, pm25, daywd, c1, c2, c3, thissd, sports, clothes, wash_car,
	 * cold, aqi, pic, picd, sunrise|sunset, UV, pressure, alarm (level|type|text, or -), and the 7 days
	 * (day weather,high,icon,night weather,low;...).
	 */
	static String json(String[] c) {
		Calendar now = Calendar.getInstance();
		StringBuilder sb = new StringBuilder("{\"status\":\"ok\"");
		String[] keys = {"wther", "wind", "thiswd", "pm25", "daywd", "c1", "c2", "c3", "thissd"};
		for (int i = 0; i < keys.length; i++) sb.append(",\"").append(keys[i]).append("\":").append(str(c[i + 1]));
		sb.append(",\"lastupdate\":").append(str(new SimpleDateFormat("HH:00").format(now.getTime())));
		sb.append(",\"uptime\":\"{uptime}\"");
		String[] lists = {"sports", "clothes", "wash_car", "cold", "aqi"};
		for (int i = 0; i < lists.length; i++) {
			sb.append(",\"").append(lists[i]).append("\":[").append(c[i + 10].equals("-") ? "" : str(c[i + 10])).append("]");
		}
		sb.append(",\"pic\":").append(str(c[15])).append(",\"picd\":").append(str(c[16]));
		String[] alarm = c[20].split("\\|");
		sb.append(",\"alarmList\":[");
		if (alarm.length == 3) {
			long t = now.getTimeInMillis();
			sb.append(str(alarm[0] + "|" + t + "|" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now.getTime()) + "|"
					+ c[0] + "|" + alarm[1] + "|" + alarm[2]));
		}
		sb.append("],\"weather\":[");
		String[] days = c[21].split(";");
		Calendar day = (Calendar) now.clone();
		for (int i = 0; i < days.length; i++) {
			String[] d = days[i].split(",");
			String label = i == 0 ? "今天" : i == 1 ? "明天" : new SimpleDateFormat("M月d日").format(day.getTime());
			// 17 fields: [0] label, [1] date, [2] day weather, [3] high, [6] icon, [7] night weather,
			// [8] low, [12] sunrise|sunset, [14] UV, [15] pressure; the rest are not shown.
			sb.append(i == 0 ? "" : ",").append(str(String.join(",", label,
					new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), d[0], d[1], "-", "-", d[2], d[3], d[4],
					"-", "-", d[2], c[17], "-", c[18], c[19], "-")));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return sb.append("]}").toString();
	}

	private static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
