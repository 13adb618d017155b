package log;

/**
 * Marks a class that writes log messages; {@link chart.AbstractLogger} implements it.
 */
public interface LogSink {
}
