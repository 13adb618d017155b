/*
 * Reads one console line while a helper thread prints a table string every 10 ms, and tests
 * whether each character of a string is in an allowed set.
 */
package com.bridalix.probe.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A utility class to read from the system console.
 */
public class ConsoleReader implements Runnable {
	/**
	 * Set true before the helper thread starts and false once the line arrives; run stops looping
	 * when it is false.
	 */
	private boolean reading;
	
	public final String readLine() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(System.in));
			Thread ticker = new Thread(this);
			reading = true;
			ticker.start();
			String user = reader.readLine();
			reading = false;
			// A line starting with the table prefix loses its first character; null at end of
			// input is returned as is.
			if (user != null && user.startsWith(StringTable.get(-12442))) {
				user = user.substring(1);
			}
			return user;
		} catch (IOException e) {
			String msg = StringTable.get(-12440);
			System.out.println(msg);
		}
		return null;
	}

	public final void run() {
		while (reading) {	
			try {
				Thread.sleep(10);
				if (reading) {
					System.out.print(StringTable.get(-12416));
					System.out.flush();
				}
			} catch (InterruptedException e) {
			}
		}
	}
	
	public final boolean isAllowedChars(String s) {
		if (s == null) {
			throw new IllegalArgumentException(StringTable.get(-12459));
		}
		if (s.length() == 0) // empty
			return false;
		for (int i = 0; i < s.length(); i++) {
			String ch = String.valueOf(s.charAt(i));
			if (StringTable.get(15448).indexOf(
					ch.toLowerCase()) < 0) {
				return false;
			}
		}
		return true;
	}
}
