package com.bridalix.probe.server;

import app.archive.ArchiveEntry;
import app.archive.ProjectStore;
import app.util.Preconditions;

import com.bridalix.probe.net.PortTracker;
import com.bridalix.probe.util.SystemInfo;

import java.io.File;

/**
 * Classe singleton pour la manipulation des ressourses, la connexion serveur et
 * autres
 */
public class ServerState {
	// Memebers
	private PortTracker connection;

	private static ServerState instance = new ServerState();

	private ServerState() {
		try {
			new File(ResourceStrings.StringTable.getString(11573)).mkdir();
		} catch (Throwable t) {
		}
	}

	/**
	 * Méthode pour récupérer l'instance unique de la classe
	 */
	public static final ServerState getInstance() {
		return instance;
	}

	/**
	 * Récupére la " resource " pour une " profile " données
	 */
	public final String resolveString(String profile, String resourceName) {
		Preconditions.checkNotNull(ResourceStrings.StringTable.getString(24236), profile);
		Preconditions.checkNotNull(ResourceStrings.StringTable.getString(24264), resourceName);
		ArchiveEntry entry = ProjectStore.getInstance().findInProfile(profile, resourceName);
		if (entry != null) {
			return ProjectStore.getInstance().pathOf(entry);
		}
		return "";
	}

	/**
	 * Récupère le String d'une resource
	 */
	public final String lookupString(String profile, String resourceName) {
		Preconditions.checkNotNull(ResourceStrings.StringTable.getString(24236), profile);
		Preconditions.checkNotNull(ResourceStrings.StringTable.getString(24264), resourceName);
		ArchiveEntry entry = ProjectStore.getInstance().findInProfile(profile, resourceName);
		if (entry != null) {
			return ProjectStore.getInstance().pathOf(entry);
		}
		return "";
	}

	/**
	 * Retourne le repertoire racine
	 */
	public final String getBaseDir() {
		return ServerOptions.getInstance().getDocumentRootPath();
	}

	/**
	 * Retourne le chemin des fichiers de données
	 */
	public final String getDataFilePath() {
		return getBaseDir() + ResourceStrings.StringTable.getString(3329)
				+ SystemInfo.getPropertyWithDefault();
	}

	/**
	 * Ajoute une instance de connexion serveur
	 */
	public final void setConnection(PortTracker oc) {
		Preconditions.checkNotNull(ResourceStrings.StringTable.getString(-15371), oc);
		this.connection = oc;
	}

	/**
	 * Retourne une instance de connexion serveur
	 */
	public final PortTracker getConnection() {
		return this.connection;
	}

	/**
	 * Retourne le nom de l'OS
	 */
	public final String getOsName() {
		if (SystemInfo.getOsType() == 1) {
			return ResourceStrings.StringTable.getString(1976);
		} else if (SystemInfo.getOsType() == 8) {
			return ResourceStrings.StringTable.getString(-10295);
		} else if (SystemInfo.getOsType() == 3) {
			return ResourceStrings.StringTable.getString(-10269);
		} else if (SystemInfo.getOsType() == 4) {
			return ResourceStrings.StringTable.getString(-10239);
		} else if (SystemInfo.getOsType() == 5) {
			return ResourceStrings.StringTable.getString(-10203);
		} else if (SystemInfo.getOsType() == 6) {
			return ResourceStrings.StringTable.getString(-10177);
		} else if (SystemInfo.getOsType() == 7) {
			return ResourceStrings.StringTable.getString(-10145);
		} else {
			return ResourceStrings.StringTable.getString(-10115);
		}
	}
}
