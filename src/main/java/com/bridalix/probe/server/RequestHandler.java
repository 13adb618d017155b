/*
 * Runs a single-instance request server that reads a raw request from a socket, picks a handler
 * from the request's path and query values, and writes the reply to the same socket. readRequest
 * makes one read of up to 4096 bytes and, when the request shows more data is due, reads the rest
 * through readRequestBody. writeResponse and serveRequest test their routes in a fixed order, and
 * the first match wins. Protected services go through dispatchPath, which looks up a ConfigNode
 * and checks the session from SessionManager before handing the request to the node's source. Both
 * writers close the socket's output stream in their finally block.
 */
package com.bridalix.probe.server;

import app.archive.Account;
import app.archive.PluginStore;
import app.archive.ConfigNode;
import app.archive.PropertyRegistry;
import app.archive.Scheduler;
import app.archive.TrialLicense;
import app.probe.command.BaseCommand;
import app.probe.command.ReportHandler;
import app.probe.command.SlaveCommands;
import app.util.Preconditions;
import session.SessionManager;
import streamutil.NumberWriter;
import web.BaseServer;

import com.bridalix.probe.util.Logger;
import com.bridalix.probe.util.NetAddressUtil;
import com.bridalix.probe.util.StringUtil;
import com.bridalix.probe.util.UrlDecoder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

public class RequestHandler extends BaseServer {
	/**
	 * Stays null if the constructor threw during class initialisation; getInstance then throws
	 * instead of returning null.
	 */
	private static RequestHandler instance;

	static {
		// The IOException is swallowed here, so the only sign of a failed start is the exception
		// later thrown by getInstance.
		try {
			instance = new RequestHandler();
		} catch (IOException e) {
		}
	}

	/**
	 * Constructeur privé pour empêcher l'instanciation multiple
	 */
	private RequestHandler() throws IOException {
		// The maximum length is read from ServerOptions once, when the class is first loaded.
		super(ServerOptions.getInstance().getMaxLength());
	}

	/**
	 * Méthode pour récupérer l'instance unique de la classe
	 */
	public static final RequestHandler getInstance() throws IOException {
		if (instance != null) {
			return instance;
		} else {
			throw new IOException(
					ResourceStrings.StringTable.getString(2275));
		}
	}

	public final String readRequest(Socket s) {
		String requestData = null;
		try {
			InputStream is = s.getInputStream();
			byte[] buf = new byte[4096];
			// A single read may return fewer bytes than the client sent; any further reading
			// depends on the check below.
			int readed = is.read(buf);
			if (readed < 0) {
				return null;
			}
			// The bytes are decoded with the platform default charset, so all later length checks
			// count characters, not bytes.
			requestData = new String(buf, 0, readed);
			// More data is read only when isRequestComplete returns true. By its code, that means
			// its first key is absent, its second key is present, or the body is still shorter
			// than the declared length.
			if(NetAddressUtil.hasPrefix(requestData) && isRequestComplete(requestData)) {
				requestData = readRequestBody(buf, readed, is);				
			}
		} catch (SocketException e) {
			if (ServerOptions.getInstance().isLogErrors()) {
				Logger.getInstance().info(
						ResourceStrings.StringTable.getString(-15722)
								+ e.getMessage());
			}
		} catch (IOException e) {
			if (ServerOptions.getInstance().isLogErrors()) {
				Logger.getInstance().info(
						ResourceStrings.StringTable.getString(-15722)
								+ e.getMessage());
			}
		} catch (IndexOutOfBoundsException e) {
			if (ServerOptions.getInstance().isLogErrors()) {
				Logger.getInstance().info(
						ResourceStrings.StringTable.getString(-15722)
								+ e.getMessage());
			}
		}
		// Null on end of stream or on any of the caught errors; otherwise the text read so far.
		return requestData;
	}

	public final void writeResponse(String request, Socket s) {
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(s.getOutputStream());
			// Each test below calls extractPath again on the same request, and the first matching
			// branch handles the request.
			if (isValidValue(extractPath(request))) {
				SlaveCommands.getInstance().checkSlave(request, os);
			} else if (isStatusPath(this.extractPath(request))) {
				writeTemplate(os, null, null);
			} else if (isSpecialPath(this.extractPath(request))) {
				this.dispatchPath(this.extractPath(request), os,
						s.getInetAddress());
			} else if (this.endsWithSuffix(this.extractPath(request))) {
				PluginStore.getSingleton().serve(
						this.extractPath(request), os);			
			} else {
				// getFileSize throws FileNotFoundException for a path that resolves outside the
				// data directory, so such a request is logged and gets no body.
				int size = this.getFileSize(this.extractPath(request));
				// The send buffer is sized to the whole file so it can go out in one buffer; a
				// zero-length file passes zero here.
				s.setSendBufferSize(size);
				HttpFileServer.serveFile(this.extractPath(request), os);
			}
		} catch (FileNotFoundException e) {
			if (ServerOptions.getInstance().isLogErrors()) {
				Logger.getInstance().info(
						ResourceStrings.StringTable.getString(-16073)
								+ e.getMessage());
			}
		} catch (IOException e) {
			if (ServerOptions.getInstance().isLogErrors()) {
				Logger.getInstance().info(
						ResourceStrings.StringTable.getString(-16073)
								+ e.getMessage());
			}
		} catch (IllegalArgumentException e) {
			if (ServerOptions.getInstance().isLogErrors()) {
				Logger.getInstance().info(
						ResourceStrings.StringTable.getString(-16073)
								+ e.getMessage());
			}
		} finally {
			try {
                // Closing the buffered stream flushes any pending bytes and also closes the
                // socket's output stream.
                if (os != null) os.close();
            } catch (IOException e) {
                Logger.getInstance().info(e.getMessage());
            }
		}
	}

	public final void serveRequest(String request, Socket s) {
		if (s == null || request == null) {
			return;
		}
		// Routing below uses only the part after the marker, but checkSlave still receives the
		// full original request.
		String cleanRequest = NetAddressUtil.substringAfterMarker(request);
		OutputStream os = null;
		try {
			String resource = this.getResource(cleanRequest);
			os = s.getOutputStream();
			// The order matters: slave values, then login, then the report resource, then special
			// paths; anything else gets a 400 header.
			if (isValidValue(this.extractPath(cleanRequest))) {
				SlaveCommands.getInstance().checkSlave(request, os);
			} else if (this.isLoginPath(cleanRequest)) {
				this.handleCommand(cleanRequest, s, os);
			} else if (resource != null
					&& resource.trim().equalsIgnoreCase(
							ResourceStrings.StringTable.getString(2373))) {
				ReportHandler.getInstance().handle(cleanRequest, os);
			} else if (isSpecialPath(cleanRequest)) {
				this.dispatchPath(cleanRequest, os, s.getInetAddress());
			} else {
				HttpFileServer.writeHeader(400, null, -1,
						os);
			}
		} catch (IOException e) {
			Logger.getInstance().info(
					ResourceStrings.StringTable.getString(2384));
			Logger.getInstance().info(e.getMessage());
		} catch (Exception e) {
			if (ServerOptions.getInstance().isLogErrors()) {
				Logger.getInstance().info(
						ResourceStrings.StringTable.getString(2415)
								+ e.getMessage());
			}
		} finally {
			try {
                if (os != null) os.close();
            } catch (IOException e) {
                Logger.getInstance().info(e.getMessage());
            }
		}
	}

	/**
	 * Determine si la requête contient des valeurs
	 * 
	 * @param str valeur de la requête
	 * @return True si il s'agit de valeur, False sinon
	 */
	private boolean isValidValue(String str) {
		// A missing or blank value counts as not present, so only a non-blank value sends the
		// request to the slave commands.
		String value = StringUtil.getHeaderValue(str,
				ResourceStrings.StringTable.getString(-16292));
		if (Preconditions.isBlank(value)) {
			return false;
		}
		return true;
	}

	/**
	 * Effectue le routage vers le service demandé et contrôle l'accès
	 * à ce dernier
	 * 
	 * @param path valeur de la requête
	 * @param os canal de sortie pour l'objet de réponse
	 * @param ip adresse ip du client
	 * @throws IOException
	 */
	private void dispatchPath(String path, OutputStream os, InetAddress ip)
			throws IOException {
		// A 404 header is written when no node is registered for the request's resource or the
		// node has no source.
		if (!hasService(path)) {
			HttpFileServer.writeHeader(404,null, -1, os);
			return;
		}
		// A session is valid only for this raw value from this client address; a null result means
		// not authenticated.
		Account auth = SessionManager.getInstance().getValidSession(
				this.getRawValue(path), ip);

		// A disabled node is served straight away without any session check, ahead of every branch
		// below.
		if (findNode(path) != null && !findNode(path).isEnabled()) {
			findNode(path).getSource().handle(path, os);
		} else if (auth == null && this.getRawValue(path) != null) {
			this.writeContent(this.getNormalizedName(path), this
					.getNormalizedValue(path), ResourceStrings.StringTable
					.getString(2664), ResourceStrings.StringTable
					.getString(2685), os);
		} else if (auth == null) {
			// With no raw value at all, the status page is shown with the path passed as its
			// report text.
			this.writeTemplate(os, null, path);
		} else if (auth != null && findNode(path).isEnabled()
				&& !auth.isAllowed(this.getResource(path))) {
			this.writeContent(this.getNormalizedName(path), this
					.getNormalizedValue(path), ResourceStrings.StringTable
					.getString(2699), ResourceStrings.StringTable
					.getString(2685), os);
		} else {

			// hasService already required a source, so this check only guards the final
			// delegation.
			if (findNode(path).getSource() != null) {
				findNode(path).getSource().handle(path, os);
			}
		}
	}

	/**
	 * Ecrit le contenu de la réponse selon le format demandé
	 * 
	 * @param name nom du contenu
	 * @param value valeur du contenu
	 * @param output texte à écrire
	 * @param resource ressource du contenu
	 * @param os canal de sortie pour l'objet de réponse
	 * @throws IOException
	 */
	private void writeContent(String name, String value, String output,
			String resource, OutputStream os) throws IOException {

		// Three output modes. A matching name gives a compressed body. A matching value gives a
		// command header plus the message wrapped in four fixed strings. Anything else serves a
		// resource file, or the default file when the resource is null.
		if (ResourceStrings.StringTable.getString(6905).equalsIgnoreCase(name)) {
			HttpFileServer.writeHeader(200,
							ResourceStrings.StringTable.getString(3164),
							-1, os);
			// finish writes the compressed trailer without closing os, which stays owned by the
			// caller's finally block.
			DeflaterOutputStream gos = new GZIPOutputStream(os);
			NumberWriter.writeString(output, gos);
			gos.finish();
			return;
		} else if (ResourceStrings.StringTable.getString(6912)
				.equalsIgnoreCase(value)) {
			BaseCommand.writeHeader(os);
		} else {
			// A null resource falls back to fixed entry 2685, so a file is always requested.
			HttpFileServer.serveFile(resource == null ? ResourceStrings.StringTable
					.getString(2685)
					: resource, os);
			return;
		}
		// Reached only from the second branch; the message sits between two fixed opening strings
		// and two fixed closing strings.
		NumberWriter.writeString(ResourceStrings.StringTable.getString(6916), os);
		NumberWriter.writeString(ResourceStrings.StringTable.getString(6924), os);
		NumberWriter.writeString(output, os);
		NumberWriter.writeString(ResourceStrings.StringTable.getString(6935), os);
		NumberWriter.writeString(ResourceStrings.StringTable.getString(6947), os);
	}

	/**
	 * Traite une demande de connexion et crée la session
	 * 
	 * @param cmdLine ligne de commande
	 * @param s socket
	 * @param outputStream canal de sortie pour l'objet de réponse
	 * @throws IOException
	 */
	private void handleCommand(String cmdLine, Socket s,
			OutputStream outputStream) throws IOException {
		String token = null;
		try {
			// The fourth parameter is URL-decoded before it is used, while the third is passed as
			// it arrived.
			token = SessionManager.getInstance().createSession(
					UrlDecoder.decodeUrl(this.getParamFour(cmdLine),
							ResourceStrings.StringTable.getString(2862)),
					this.getParamThree(cmdLine), s.getInetAddress());

		} catch (IllegalArgumentException e) {
			// A rejected argument ends the login with the status page titled by entry 13590 and no
			// report text.
			writeTemplate(outputStream,
							ResourceStrings.StringTable.getString(13590), null);
			return;
		}
		// A null token means login failed, which leads to the status page or a 401 header.
		if (token != null) {
			writeSessionInfo(cmdLine, s, token, outputStream);
		} else {
			writeStatusPage(cmdLine, outputStream);
		}
	}

	/**
	 * Ecrit les informations de session
	 * 
	 * @param cmdLine ligne de commande
	 * @param s socket
	 * @param token identifiant de session
	 * @param os canal de sortie pour l'objet de réponse
	 * @throws IOException
	 */
	private void writeSessionInfo(String cmdLine, Socket s, String token,
			OutputStream os) throws IOException {
		// Stores the raw, still URL-encoded fourth parameter under the same config key that
		// getHostLabel reads, so a successful login changes the host label on later status pages.
		logClientAddress(s, getParamFour(cmdLine));
		PropertyMap map = new PropertyMap();
		map.putProperty(ResourceStrings.StringTable.getString(-21935), token);
		map.putProperty(ResourceStrings.StringTable.getString(-21332),
				Scheduler.getInstance().getServerName());
		map.putProperty(ResourceStrings.StringTable.getString(-16611),
				ResourceStrings.StringTable.getString(2896));
		map.putProperty(ResourceStrings.StringTable.getString(-16622),
				TrialLicense.getInstance().getLabel());
		// The boolean is turned into its text form because the map takes strings.
		map.putProperty(ResourceStrings.StringTable.getString(-16529),
				TrialLicense.getInstance().isPermanent() + "");
		HttpFileServer.serveTemplate(ResourceStrings.StringTable
						.getString(-16513), map, os);
	}

	/**
	 * Ecrit la page d'état du server
	 * 
	 * @param cmdLine ligne de commande
	 * @param os canal de sortie pour l'objet de réponse
	 * @throws IOException
	 */
	private void writeStatusPage(String cmdLine, OutputStream os)
			throws IOException {
		// Only a matching second parameter turns a failed login into a bare 401 header; otherwise
		// the status page is shown with the decoded first parameter as report text.
		if (this.getParamTwo(cmdLine) != null
				&& this.getParamTwo(cmdLine).equalsIgnoreCase(
						ResourceStrings.StringTable.getString(-16549))) {
			HttpFileServer.writeHeader(401,null, -1, os);
		} else {
			String report = this.getParamOne(cmdLine);
			if (report != null) {
				report = UrlDecoder.decodeUrl(report,
						ResourceStrings.StringTable.getString(2862));
			}
			writeTemplate(os, ResourceStrings.StringTable
					.getString(13590), report);
		}
	}

	/**
	 * Ecrit le template de la page d'état
	 * 
	 * @param outputStream canal de sortie pour l'objet de réponse
	 * @throws IOException
	 */
	private void writeTemplate(final OutputStream outputStream,
			final String title, String report) throws IOException {
		// getHostLabel may write a default value into the config as a side effect.
		String hostLabel = getHostLabel();
		PropertyMap map = new PropertyMap();
		// The stored label is URL-decoded here, because logClientAddress stores it encoded.
		map.putProperty(ResourceStrings.StringTable.getString(2844), UrlDecoder
				.decodeUrl(hostLabel, ResourceStrings.StringTable.getString(2862)));
		// Null title and report become empty strings so the template always gets every key.
		map.putProperty(ResourceStrings.StringTable.getString(2867), title != null ? title
				: "");
		map.putProperty(ResourceStrings.StringTable.getString(2884),
				ResourceStrings.StringTable.getString(2896));
		map.putProperty(ResourceStrings.StringTable.getString(2900), report != null ? report
				: "");
		map.putProperty(ResourceStrings.StringTable.getString(2914),
				TrialLicense.getInstance().getLabel());
		// The engine notice is filled in only while ProbeEngine is not ready; otherwise the key is
		// set to empty.
		if (!ProbeEngine.getInstance().isReady()) {
			String engine = ResourceStrings.StringTable.getString(2926);
			map.putProperty(ResourceStrings.StringTable.getString(2995), engine);
		} else
	        map.putProperty(ResourceStrings.StringTable.getString(2995), "");
		
		// No valid key shows the trial text; a valid key that also validates shows the remaining
		// days; a valid key that fails validate shows nothing.
		if (!TrialLicense.getInstance().hasValidKey()) {
			String trial = ResourceStrings.StringTable.getString(3011);
			map.putProperty(ResourceStrings.StringTable.getString(3077), trial);
		} else if (TrialLicense.getInstance().hasValidKey()
				&& TrialLicense.getInstance().validate()) {
			map.putProperty(ResourceStrings.StringTable.getString(3077),
					this.getDaysText());
		} else {
			map.putProperty(ResourceStrings.StringTable.getString(3077), "");
		}
		// The template text is encoded with the same charset used for URL decoding.
		HttpFileServer.serveTemplateToWriter(
				ResourceStrings.StringTable.getString(3089),
				map, new OutputStreamWriter(outputStream,
						ResourceStrings.StringTable.getString(2862)));
	}

	/**
	 * Construit le texte du nombre de jours restants
	 */
	private String getDaysText() {
		String base = ResourceStrings.StringTable.getString(3354);
		String text = "";
		int days = TrialLicense.getInstance().getDaysLeft();
		// One day uses the singular suffix and leaves out the number. For example, 5 days gives
		// base + "5" + entry 3374 + entry 3380.
		if (days == 1) {
			text = base + ResourceStrings.StringTable.getString(3368);
		} else {
			text = base + days + ResourceStrings.StringTable.getString(3374);
		}
		text = text + ResourceStrings.StringTable.getString(3380);
		return text;
	}

	/**
	 * Détermine s'il reste des données à lire pour la requête
	 */
	private boolean isRequestComplete(String req) {
		// Returns true when more data should be read. Example: a declared length of 100 with 40
		// characters after the marker returns true.
		if (req.indexOf(ResourceStrings.StringTable.getString(-15658)) == -1
				|| req.indexOf(ResourceStrings.StringTable.getString(-15648)) > -1) {
			return true;
		}
		// Without the length key there is no declared size, so the request is treated as finished.
		if (!hasContentLength(req))
			return false;
		int totalLength = getContentLength(req);
		if (NetAddressUtil.substringAfterMarker(req).length() < totalLength) {
			return true;
		}
		return false;
	}

	/**
	 * Vérifie la présence de l'en-tête de longueur
	 */
	private boolean hasContentLength(String req) {
		// The request is lowercased before the search, so the key can match only if it is
		// lowercase itself.
		if (req.toLowerCase().indexOf(
				ResourceStrings.StringTable.getString(-15675)) > -1) {
			return true;
		}
		return false;
	}

	/**
	 * Vérifie si l'extenssion du fichier est une archive
	 */
	private boolean endsWithSuffix(String req) {
		if (req.endsWith(ResourceStrings.StringTable.getString(3175))) {
			return true;
		}
		return false;
	}

	/**
	 * Vérifie si le chemian est spécial
	 */
	private boolean isSpecialPath(String req) {
		// Either prefix counts as special and sends the request to dispatchPath.
		if (req.startsWith(ResourceStrings.StringTable.getString(-20706))
				|| req.startsWith(ResourceStrings.StringTable
						.getString(-20703))) {
			return true;
		}
		return false;
	}

	/**
	 * Vérifie si le chemin est une état du serveur
	 */
	private boolean isStatusPath(String req) {
		// The first entry must match exactly; the second is compared after trimming and ignoring
		// case.
		if (req.equals(ResourceStrings.StringTable.getString(8310))
				|| req.trim().equalsIgnoreCase(
						ResourceStrings.StringTable.getString(-15894))) {
			return true;
		}
		return false;
	}

	/**
	 * Vérifie si le chemin est un login
	 */
	private boolean isLoginPath(String req) {
		if (this.getResource(req) == null) {
			return false;
		}
		// The resource is compared with entry 14954, the same key getParamFour reads the login
		// value from.
		if (this.getResource(req).trim().equalsIgnoreCase(
				ResourceStrings.StringTable.getString(14954))) {
			return true;
		}
		return false;
	}

	/**
	 * Vérifie s'il y a une instance d'un noeud pour un service
	 */
	private boolean hasService(String path) {
		// The node is looked up twice; both lookups go through the registry by resource name.
		if (findNode(path) != null && findNode(path).getSource() != null)
			return true;
		return false;
	}

	/**
	 * Log l'adresse socket
	 */
    private void logClientAddress(Socket ss, String value)
			throws UnsupportedEncodingException {
		// The value is persisted before logging, so the config is updated even if the address
		// lookup below fails.
		ConfigStore.getInstance().setValueWithComment(
				ResourceStrings.StringTable.getString(6856), value,
				ResourceStrings.StringTable.getString(6881));
		try {
			String address = ss.getInetAddress().getHostAddress();
			Logger.getInstance().info(
					UrlDecoder.decodeUrl(
							value,
							ResourceStrings.StringTable.getString(2862))
							+ ResourceStrings.StringTable.getString(-16502)
							+ address);
		} catch (Throwable e) {
			Logger.getInstance().info(
					UrlDecoder.decodeUrl(
							value,
							ResourceStrings.StringTable.getString(2862))
							+ ResourceStrings.StringTable.getString(-16485));
		}
	}

	/**
	 * The four getParam helpers each read one fixed key from the request through
	 * StringUtil.getHeaderValue.
	 */
	private String getParamOne(String req) {
		return this.getHeaderValue(req, ResourceStrings.StringTable
				.getString(-16544));
	}

	private String getParamTwo(String req) {
		return this.getHeaderValue(req, ResourceStrings.StringTable
				.getString(-16535));
	}

	private String getParamThree(String req) {
		return this.getHeaderValue(req, ResourceStrings.StringTable
				.getString(14960));
	}

	private String getParamFour(String req) {
		return this.getHeaderValue(req, ResourceStrings.StringTable
				.getString(14954));
	}

	private String getHeaderValue(String value, String key) {
		return StringUtil.getHeaderValue(value, key);
	}

	/**
	 * Returns null when the request names no resource, so callers must null-check before calling
	 * isEnabled or getSource.
	 */
	private ConfigNode findNode(String req) {
		if (this.getResource(req) == null) {
			return null;
		}
		return PropertyRegistry.getInstance().lookup(this.getResource(req));
	}

	private String getResource(String req) {
		return this.getHeaderValue(req, ResourceStrings.StringTable
				.getString(-31360));
	}

	private String getRawValue(String req) {
		return this
				.getHeaderValue(req, ResourceStrings.StringTable.getString(16763));
	}

	private String getNormalizedValue(String req) {
		// A missing value becomes an empty string; otherwise it is trimmed and lowercased, so "
		// Foo " becomes "foo".
		return this.getHeaderValue(req,
				ResourceStrings.StringTable.getString(7088)) != null ? this
				.getHeaderValue(req, ResourceStrings.StringTable.getString(7088))
				.trim().toLowerCase() : "";
	}

	private String getNormalizedName(String req) {
		return this.getHeaderValue(req,
				ResourceStrings.StringTable.getString(7130)) != null ? this
				.getHeaderValue(req, ResourceStrings.StringTable.getString(7130))
				.trim().toLowerCase() : "";
	}

	private String getHostLabel() {
		String hostLabel = ConfigStore.getInstance().getValue(
				ResourceStrings.StringTable.getString(6856));
		// The default is written back with its comment, so later calls find it in the config and
		// skip this branch.
		if (hostLabel == null) {
			ConfigStore
					.getInstance()
					.setValueWithComment(
							ResourceStrings.StringTable.getString(6856),
							ResourceStrings.StringTable.getString(6875),
							ResourceStrings.StringTable.getString(6881));
			hostLabel = ResourceStrings.StringTable.getString(6875);
		}
		return hostLabel;
	}

	private String extractPath(String cmdLine) {
		int qPos = cmdLine.indexOf(ResourceStrings.StringTable.getString(3294));
		// Using qPos > 0 means a marker at position 0 does not cut the string.
		if (qPos > 0) {
			cmdLine = cmdLine.substring(0, qPos);
		}
		// If the start marker is absent, indexOf gives -1 and adding 1 gives 0, so the whole
		// string is kept.
		String path = cmdLine.substring(cmdLine
				.indexOf(ResourceStrings.StringTable.getString(3411)) + 1);
		// Everything from the first match onward is dropped, leaving only the path part.
		if (path.indexOf(ResourceStrings.StringTable.getString(-16142)) >= 0) {
			path = path.substring(0, path
					.indexOf(ResourceStrings.StringTable.getString(-16142)));
		}
		if (path.indexOf(ResourceStrings.StringTable.getString(-16136)) > -1) {
			path = path.substring(0, path
					.indexOf(ResourceStrings.StringTable.getString(8852)));
		}
		return path;
	}
	
	private String readRequestBody(byte[] buffer, int readed, InputStream is) throws IOException{
		// Without a declared length, the method polls for whatever data arrives; with one, it
		// reads exactly the missing part.
		if (!hasContentLength(new String(buffer, 0, readed))) {
			readed = readAvailable(buffer, readed, is);
			return new String(buffer, 0, readed);
		}
		return readRemaining(buffer, readed, is);		
	}
	
	private String readRemaining(byte[] buffer, int length, InputStream is) throws IOException {
		String requestData = new String(buffer, 0, length);
		int totalLength = getContentLength(requestData);
		// The remainder is counted in characters of the decoded text; if it is zero or negative,
		// the loop never runs.
		int remaining = totalLength
				- NetAddressUtil.substringAfterMarker(requestData).length();
		ByteArrayOutputStream rest = new ByteArrayOutputStream();
		// Reads in 500-byte steps and shortens the last step: a remainder of 1200 is read as 500,
		// 500 and 200 at most.
		int step = 500;
		byte[] chunk = new byte[step];
		int offset = 0;

		while (offset < remaining) {
			if (offset + step > remaining) {
				step = remaining - offset;
			}
			int n = is.read(chunk, 0, step);
			// End of stream stops early, and only the bytes actually received are appended.
			if (n < 0) {
				break;
			}
			rest.write(chunk, 0, n);
			offset += n;
		}
		return requestData + new String(rest.toByteArray(), 0, offset);
	}
	
	private int readAvailable(byte[] buffer, int offset, InputStream is) throws IOException {
		int seq = 0;
		// At most 50 rounds with a 10 ms pause each, so polling gives up after roughly half a
		// second plus reading time.
		while (seq < 50) {
			try {
				// The count is capped by the space left in the 4096-byte buffer, so a full buffer
				// stops further reads.
				int count = Math.min(is.available(), buffer.length - offset);
				if (count > 0) {
					int ol = offset;
					// read returns a count, not a position; it is held in offset and then added to
					// the old position.
					offset = is.read(buffer, ol, count);
					if (offset == -1) {
						return ol;
					}
					offset += ol;
				}
				// The counter goes up before the sleep, so an interrupted sleep still uses up one
				// round.
				seq++;
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return offset;
	}
	
	/**
	 * Calcul la taille du fichier demandé pour ajuster le sendbuffer
	 */
	private int getFileSize(String filename) throws IOException{
		// The containment check runs before any file is opened, so paths that escape the directory
		// never reach FileInputStream.
		if (!isInsideDataDir(filename)) {
			throw new FileNotFoundException(filename);
		}
		// Any name containing entry -16027 is replaced by the fixed file name from entry -16010.
		if (filename.indexOf(ResourceStrings.StringTable.getString(-16027)) > -1) {
			filename = ResourceStrings.StringTable.getString(-16010);
		}
		FileInputStream in = new FileInputStream(ServerState.getInstance().getDataFilePath()  + filename);
		int available;
		try {
			// available() is used as the file size and is returned as an int.
			available = in.available();
		} finally {
			in.close();
		}
		return available;
	}

	/**
	 * Vérifie que le fichier demandé reste dans le répertoire des données
	 */
	private boolean isInsideDataDir(String filename) throws IOException {
		String basePath = ServerState.getInstance().getDataFilePath();
		// Canonical paths resolve ".." and links before the comparison, so an escaping path is
		// judged by where it really points.
		String base = new File(basePath).getCanonicalPath();
		String target = new File(basePath + filename).getCanonicalPath();
		if (target.equals(base)) {
			return true;
		}
		// The separator is added so that a sibling directory passes no check: with base /srv/data,
		// the target /srv/data2/x does not start with "/srv/data/".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
	
	 private int getContentLength(String req) {
	        // A blank request gives 0. Callers check hasContentLength first, because a missing key
	        // would give a start index of -1.
	        if (Preconditions.isBlank(req)) {
	            return 0;
	        }
	        int contentLengthInt = req.toLowerCase().indexOf(ResourceStrings.StringTable.getString(-15675));
	        // The line end is the first match, at or after the key, of the value of the system
	        // property named by entry 5959.
	        int lineEnd = req.toLowerCase().indexOf(System.getProperty(ResourceStrings.StringTable.getString(5959)), contentLengthInt);
	        String contentLengthString = req.substring(contentLengthInt + ResourceStrings.StringTable.getString(-15675).length(), lineEnd).trim();
	        // parseInt throws NumberFormatException when the text between the key and the line end
	        // is not a plain integer.
	        int totalLength = Integer.parseInt(contentLengthString);
	        return totalLength;
	}
}
