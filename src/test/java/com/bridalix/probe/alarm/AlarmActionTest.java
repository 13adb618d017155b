package com.bridalix.probe.alarm;

import static org.junit.Assert.*;

import app.archive.AlarmManager;
import com.bridalix.probe.server.ServerOptions;
import com.bridalix.probe.server.ServerProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The actions of a triggered alarm: a mail through the mail settings, a program from the program
 * directory. The mail address pattern is a hidden string, so only its placeholder passes it.
 */
public class AlarmActionTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	static final ByteArrayOutputStream log = new ByteArrayOutputStream();

	static final File script = new File("s11625/alarm.sh"), outside = new File("outside.sh");

	@BeforeClass
	public static void options() throws Exception {
		new ServerOptions(new String[] { "-root", ServerProcess.newRoot(folder.getRoot()) + "/" });
		System.setOut(new PrintStream(log, true));
		AlarmStore.getInstance();
		script.createNewFile();
		outside.createNewFile();
		AlarmManager.getInstance().configure("127.0.0.1", "2525", "", "", "s16509", "");
	}

	@AfterClass
	public static void removeFiles() {
		script.delete();
		outside.delete();
	}

	static EmailAlarmAction mail(String to) {
		return new EmailAlarmAction(new ArrayList(Arrays.asList(to)), "subject", "text");
	}

	@Test(timeout = 30000)
	public void triggeredAlarmRunsItsActionsUpToWhereTheyStop() throws Exception {
		DefinedAlarm alarm = AlarmStore.getInstance().saveDefinedAlarm(new DefinedAlarm(ProbeItemType.FILE, 1, 0, 0, 0));
		alarm.addAction(mail("s16509"));
		alarm.addAction(new ProgramAlarmAction("/alarm.sh", "", ""));
		AlarmStore.getInstance().triggerAlarm(alarm, 1);
		AlarmStore.getInstance().removeDefinedAlarm(alarm.getType());
		// the mail stops at the transport's hidden protocol name; the program's command line
		// carries the hidden separator of program and arguments, so it can't be started
		while (!log.toString().contains("s7650s17691No provider for s17795")
				|| !log.toString().contains("s7650s17608/alarm.sh")) {
			Thread.sleep(100);
		}
	}

	@Test
	public void mailIsThrottledAtItsMaximumAndNeedsThePatternsAddress() throws Exception {
		EmailAlarmAction action = mail("s16509");
		TriggeredAlarm alarm = new TriggeredAlarm(new DefinedAlarm(ProbeItemType.FILE, 1, 0, 0, 0), 1);
		action.setMaxMails(0);
		action.trigger(alarm);
		action.setMaxMails(1);
		try {
			action.trigger(alarm);
			fail("under the maximum the mail is sent");
		} catch (AlarmException e) {
			assertEquals("s17691No provider for s17795", e.getMessage());
		}
		assertEquals(0, action.getSentCount());
		try {
			mail("admin@localhost");
			fail("only the pattern's placeholder passes it");
		} catch (IllegalArgumentException e) {
			assertEquals("s19678admin@localhost", e.getMessage());
		}
	}

	@Test(timeout = 30000)
	public void programReadsTheInputTextOnItsStandardInput() throws Exception {
		// the command line ends in the hidden separator of program and arguments, so the program
		// run is the file of that name
		File program = new File("s11625/input.sh"), run = new File("s11625/input.shs3411");
		program.createNewFile();
		Files.write(run.toPath(), "#!/bin/sh\ncat\n".getBytes());
		run.setExecutable(true);
		try {
			new ProgramAlarmAction("/input.sh", "", "line one").trigger(null);
			while (!log.toString().contains("s7650s17583/input.shs17593line one")) {
				Thread.sleep(100);
			}
		} finally {
			program.delete();
			run.delete();
		}
	}

	@Test
	public void programOutsideTheProgramDirectoryIsRefused() {
		for (String program : new String[] { "/../outside.sh", "/missing.sh", "alarm.sh" }) {
			try {
				new ProgramAlarmAction(program, "", "");
				fail(program);
			} catch (IllegalArgumentException e) {
				assertEquals("s18901", e.getMessage());
			}
		}
	}
}
