package com.bridalix.probe.alarm;

import app.util.FileUtils;
import app.util.Preconditions;
import streamutil.NumberWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class runs an external program whenever an alarm is triggered.
 *
 * @see DefinedAlarm
 */
public class ProgramAlarmAction extends AlarmAction{
	// The basic requirement is for the administrator to specify the
	// program to run and any required arguments. The program or script
	// must be in the program directory as a security precaution.
	private String program, arguments;

	// Optional input text for the program.
	private String input;

	//
	// Creates an action that runs the given program with the given
	// arguments.
	//
	public ProgramAlarmAction(String program, String arguments, String input){
		super();
		Preconditions.checkNotBlank(I.I_2.I(19492), program);
		// The program must exist inside the program directory before it is accepted.
		checkProgram(program);
		this.program = program;
		this.arguments = arguments;
		this.input = input;
		id = nextId() + 1;
		type = PROGRAM_TYPE;
	}

	//
	// Constructor used by the unmarshalling method.
	//
	public ProgramAlarmAction(Node elm)
			throws UnsupportedEncodingException{
		super();
		Preconditions.checkNotNull(I.I_2.I(10794), elm);

		NodeList nodes = elm.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++){
			Node node = nodes.item(i);
			// An empty element gives a null value, so optional fields can be left out.
			String value = node.getChildNodes().item(0) == null ? null : node.getChildNodes()
					.item(0).getNodeValue();
			readField(node.getNodeName(), value);
		}

		type = PROGRAM_TYPE;
	}

	//
	// Property setters and getters.
	// The program value has to be checked to exist in the program directory.
	//
	public final void setProgram(String program){
		Preconditions.checkNotBlank(I.I_2.I(18842), program);
		checkProgram(program);
		this.program = program;
	}

	public final void setArguments(String args){
		this.arguments = args;
	}

	public final void setInput(String text){
		this.input = text;
	}

	//
	// Starts the program for a triggered alarm in a background thread.
	//
	public final synchronized void trigger(TriggeredAlarm data){
		ProgramAlarmRunner runThread = new ProgramAlarmRunner(this, program,
				Preconditions
						.isBlank(arguments) ? "" : expandPlaceholders(arguments, data), input);
		// As a daemon thread, the program runner does not keep the JVM running at shutdown.
		runThread.setDaemon(true);
		runThread.start();
	}

	//
	// Turns the properties into an XML fragment.
	//
	public final String toXml()
			throws UnsupportedEncodingException{
		StringBuffer buf = new StringBuffer();

		// Free-text values are URL-encoded.
		buf.append(I.I_2.I(10852) + getId() + I.I_2.I(8905));

		buf.append(I.I_2.I(10865) + type + I.I_2.I(10878));
		// Free text is URL-encoded so it cannot break the surrounding XML; readField decodes it
		// again.
		buf.append(I.I_2.I(10892)
				+ URLEncoder.encode(program, I.I_2.I(7359))
				+ I.I_2.I(10906));
		buf.append(I.I_2.I(10921)
				+ URLEncoder.encode(arguments == null ? "" : arguments, I.I_2.I(7359))
				+ I.I_2.I(10934));
		buf.append(I.I_2.I(7345) + URLEncoder.encode(input == null ? "" : input, I.I_2.I(7359)) + I.I_2.I(7365));

		buf.append(I.I_2.I(10948));
		return buf.toString();
	}

	//
	// Writes the requested fields of this action to a stream.
	//
	public final void writeTo(String template, OutputStream out)
			throws IOException{
		if (Preconditions.isBlank(template)){
			writeTo(I.I_2.I(18143), out);
			return;
		}

		StringTokenizer tokens = new StringTokenizer(template, I.I_2.I(10417));
		while (tokens.hasMoreTokens()){
			String name = tokens.nextToken();

			if (I.I_2.I(10452).equalsIgnoreCase(name))
				NumberWriter.writeString(getId() + "", out);
			else if (I.I_2.I(10806).equalsIgnoreCase(name))
				NumberWriter.writeString(type + "", out);
			// Write user-defined settings. Empty settings are skipped.
			else if (I.I_2.I(10829).equalsIgnoreCase(name))
				NumberWriter.writeString(URLEncoder.encode(program, I.I_2.I(7359)), out);
			else if (I.I_2.I(10841).equalsIgnoreCase(name) && !Preconditions.isBlank(arguments)){
				NumberWriter.writeString(URLEncoder.encode(arguments, I.I_2.I(7359)), out);
			}else if (I.I_2.I(10538).equalsIgnoreCase(name) && !Preconditions.isBlank(input)){
				NumberWriter.writeString(URLEncoder.encode(input, I.I_2.I(7359)), out);
			}
			if (tokens.hasMoreTokens())
				NumberWriter.writeString(I.I_2.I(10417), out);
		}
	}

	//
	// Creates an identical object.
	//
	public final AlarmAction copy(){
		// The copy is checked again against the program directory and gets a fresh id.
		return new ProgramAlarmAction(program, arguments, input);
	}

	//
	// Utility method to convert field names into properties. Silently
	// ignores any unexpected fieldnames.
	//
	private void readField(String name, String value)
			throws UnsupportedEncodingException{

		if (I.I_2.I(10452).equalsIgnoreCase(name)){
			id = Integer.parseInt(value);
			raiseIdCounter(id);
		}else if (I.I_2.I(10829).equalsIgnoreCase(name)){
			// A loaded program path is checked in the same way as one that is set directly.
			String path = URLDecoder.decode(value, I.I_2.I(7359));
			checkProgram(path);
			program = path;
		}else if (I.I_2.I(10841).equalsIgnoreCase(name) && !Preconditions.isBlank(value))
			setArguments(URLDecoder.decode(value, I.I_2.I(7359))); // Optional
		else if (I.I_2.I(10538).equalsIgnoreCase(name) && !Preconditions.isBlank(value))
			setInput(URLDecoder.decode(value, I.I_2.I(7359))); // Optional
	}

	//
	// Checks that the program exists and really is located inside the
	// program directory.
	//
	private void checkProgram(String program){
		Preconditions.checkNotNull(I.I_2.I(18871), program);

		// The path is joined to the program directory; containsFile rejects paths that resolve
		// outside it.
		File scripts = new File(I.I_2.I(11625) + program);
		if (!scripts.exists()
				|| !FileUtils.containsFile(new File(I.I_2.I(11625)), scripts))
			throw new IllegalArgumentException(I.I_2.I(18901));
	}
}
