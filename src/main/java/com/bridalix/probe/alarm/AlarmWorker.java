package com.bridalix.probe.alarm;

//
// Thread that hands a triggered alarm to its defined alarm.
//
class AlarmWorker extends Thread{
	private final DefinedAlarm defined;
	private TriggeredAlarm triggered;

	public AlarmWorker(DefinedAlarm defined, TriggeredAlarm data){
		super();
		this.defined = defined;
		triggered = data;
	}

	public final void run(){
		// Runs the alarm on this thread, so the caller that starts it does not wait.
		defined.dispatch(triggered);
	}
}
