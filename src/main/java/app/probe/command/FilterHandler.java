/*
 * Serves requests that list, add or remove network filters held by FilterManager, in three filter
 * kinds. handle reads two request parameters. The first chooses between listing and changing
 * filters. The second chooses the filter kind and, for changes, whether to add or remove. For each
 * kind, a Class object is loaded by name on first use and cached in a static field. That Class
 * serves two purposes: it is the key FilterManager uses for listing, and buildFilter compares it
 * by identity to choose which Range subclass to construct.
 */
package app.probe.command;

import app.archive.FilterManager;

import com.bridalix.probe.net.IpFilter;
import com.bridalix.probe.net.MacFilter;
import com.bridalix.probe.net.ProtocolFilter;
import com.bridalix.probe.net.Range;

import com.bridalix.probe.util.Logger;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One shared instance, reached through getInstance, serves every request.
 */
public class FilterHandler extends BaseCommand {

  /**
   * A single instance for class methods.
   */
  private static FilterHandler instance = new FilterHandler();
  /**
   * Filter classes, loaded on first use.
   */
  static Class macFilterClass = null;
  /**
   * Filled by loadClass the first time handle or buildFilter needs it, and reused after that.
   */
  static Class ipFilterClass = null;
  /**
   * Same lazy rule as the two fields above; it is null until the first request that needs it.
   */
  static Class protocolFilterClass = null;

  /**
   * No-op private constructor to prevent class instantiation.
   */
  private FilterHandler() {
  }

  /**
   * Returns an instance of this class.
   */
  public static final FilterHandler getInstance() {
    return instance;
  }


  /**
   * Returns true; this object performs only read operations.
   */
  public final boolean isReadOnly() {
    return true;
  }

  /**
   * Returns true; this object can only be accessed by authenticated users.
   */
  public final boolean requiresAuth() {
    return true;
  }


  /**
   * Returns true; this object can safely cache all the requests to which it
   * responds.
   */
  public final boolean isCacheable() {
    return true;
  }

  /**
   * Processes the command by creating a new parser, which returns the
   * appropriate response on the OutputStream.
   */
  public final void handle(String command, OutputStream outStream) {
    // A null command returns at once, and nothing is written to outStream.
    if (command == null) return;
    RequestParser requestParser = new RequestParser(command, outStream);
    try {
      // The first three branches handle listing, where the first parameter has one fixed value.
      // Each branch loads its Class before the call, so writeFilterList never receives a null
      // class.
      if (requestParser.paramEquals(ResourceStrings.StringTable.get(7137), ResourceStrings.StringTable.get(7185)) &&
          requestParser.paramEquals(ResourceStrings.StringTable.get(7146), ResourceStrings.StringTable.get(-28434))) {
        if (macFilterClass == null) {
          macFilterClass = loadClass(ResourceStrings.StringTable.get(-28430));
        }
        // The listing lookup is keyed on the cached Class object itself, not on a name.
        writeFilterList(macFilterClass, outStream);
      } else if (requestParser.paramEquals(ResourceStrings.StringTable.get(7137), ResourceStrings.StringTable.get(7185)) &&
          requestParser.paramEquals(ResourceStrings.StringTable.get(7146), ResourceStrings.StringTable.get(7264))) {
        if (ipFilterClass == null) {
          ipFilterClass = loadClass(ResourceStrings.StringTable.get(-28393));
        }
        writeFilterList(ipFilterClass, outStream);
      } else if (requestParser.paramEquals(ResourceStrings.StringTable.get(7137), ResourceStrings.StringTable.get(7185)) &&
          requestParser.paramEquals(ResourceStrings.StringTable.get(7146), ResourceStrings.StringTable.get(9453))) {
        if (protocolFilterClass == null) {
          protocolFilterClass = loadClass(ResourceStrings.StringTable.get(-28357));
        }
        writeFilterList(protocolFilterClass, outStream);
      } else if (requestParser.paramEquals(ResourceStrings.StringTable.get(7137), ResourceStrings.StringTable.get(7142)) &&
          requestParser.paramEquals(ResourceStrings.StringTable.get(7146), ResourceStrings.StringTable.get(-28315))) {
        if (macFilterClass == null) {
          macFilterClass = loadClass(ResourceStrings.StringTable.get(-28430));
        }
        // The remaining six branches pair add or remove with a kind. They share the first
        // parameter value and differ only in the second.
        appendFilter(requestParser, macFilterClass, outStream);
      } else if (requestParser.paramEquals(ResourceStrings.StringTable.get(7137), ResourceStrings.StringTable.get(7142)) &&
          requestParser.paramEquals(ResourceStrings.StringTable.get(7146), ResourceStrings.StringTable.get(-28308))) {
        if (ipFilterClass == null) {
          ipFilterClass = loadClass(ResourceStrings.StringTable.get(-28393));
        }
        appendFilter(requestParser, ipFilterClass, outStream);
      } else if (requestParser.paramEquals(ResourceStrings.StringTable.get(7137), ResourceStrings.StringTable.get(7142)) &&
          requestParser.paramEquals(ResourceStrings.StringTable.get(7146), ResourceStrings.StringTable.get(-28302))) {
        if (protocolFilterClass == null) {
          protocolFilterClass = loadClass(ResourceStrings.StringTable.get(-28357));
        }
        appendFilter(requestParser, protocolFilterClass, outStream);
      } else if (requestParser.paramEquals(ResourceStrings.StringTable.get(7137), ResourceStrings.StringTable.get(7142)) &&
          requestParser.paramEquals(ResourceStrings.StringTable.get(7146), ResourceStrings.StringTable.get(-28290))) {
        if (macFilterClass == null) {
          macFilterClass = loadClass(ResourceStrings.StringTable.get(-28430));
        }
        removeFilterAndReport(requestParser, macFilterClass, outStream);
      } else if (requestParser.paramEquals(ResourceStrings.StringTable.get(7137), ResourceStrings.StringTable.get(7142)) &&
          requestParser.paramEquals(ResourceStrings.StringTable.get(7146), ResourceStrings.StringTable.get(-28280))) {
        if (ipFilterClass == null) {
          ipFilterClass = loadClass(ResourceStrings.StringTable.get(-28393));
        }
        removeFilterAndReport(requestParser, ipFilterClass, outStream);
      } else if (requestParser.paramEquals(ResourceStrings.StringTable.get(7137), ResourceStrings.StringTable.get(7142)) &&
          requestParser.paramEquals(ResourceStrings.StringTable.get(7146), ResourceStrings.StringTable.get(-28271))) {
        if (protocolFilterClass == null) {
          protocolFilterClass = loadClass(ResourceStrings.StringTable.get(-28357));
        }
        removeFilterAndReport(requestParser, protocolFilterClass, outStream);
      } else {
        // A request that matches no branch goes to standard output only, so the client receives no
        // response body.
        System.out.println(ResourceStrings.StringTable.get(23989) + requestParser);
      }
    } catch (IOException ex) {
      // Only IOException from writing is caught here. The client may already have received part of
      // the output.
      Logger.getInstance().info(ResourceStrings.StringTable.get(-28256));
      Logger.getInstance().info(ex.getMessage());
    }
  }


  /**
   * Writes a description to the output stream.
   */
  private void writeFilterList(Class filterClass, OutputStream outStream) throws IOException {
    // FilterManager builds the description text for the one filter kind given by filterClass.
    writeText(FilterManager.getInstance().describeFilters(filterClass), outStream);
  }

  /**
   * Adds the specified filter to the current list.
   */
  private void appendFilter(RequestParser requestParser,
                            Class filterClass, OutputStream outStream) throws IOException {
    try {
      // addFilter returns the Range that was stored, and the reply describes that stored Range
      // rather than the one just built.
      Range range = FilterManager.getInstance().addFilter(
          buildFilter(requestParser, filterClass));
      writeText(ResourceStrings.StringTable.get(-28223) + range.describe() + ResourceStrings.StringTable.get(-28213), outStream);
    } catch (IllegalStateException ex) {
      // Each rejection gets its own fixed message. IllegalArgumentException also covers a class
      // that buildFilter does not recognise.
      writeText(ResourceStrings.StringTable.get(-27383), outStream);
    } catch (IllegalArgumentException ex) {
      writeText(ResourceStrings.StringTable.get(-27323), outStream);
    }
  }

  /**
   * Removes the specified filter from the current list.
   */
  private void removeFilterAndReport(RequestParser requestParser,
                                     Class filterClass, OutputStream outStream) throws IOException {
    // Here, unlike appendFilter, an IllegalArgumentException from buildFilter is not caught. It
    // propagates through handle, which catches only IOException.
    Range newRange = buildFilter(requestParser, filterClass);
    // A successful removal uses the same prefix and suffix as a successful add, around the
    // description of the Range built from the request.
    if (FilterManager.getInstance().removeFilter(newRange)) {
      writeText(ResourceStrings.StringTable.get(-28223) + newRange.describe() + ResourceStrings.StringTable.get(-28213), outStream);
    } else {
      // A false result from removeFilter writes a fixed message, and the filter list stays
      // unchanged.
      writeText(ResourceStrings.StringTable.get(-28202), outStream);
    }
  }


  /**
   * Returns the new filter for the specified request.
   */
  private Range buildFilter(RequestParser requestParser, Class filterClass) {
    // Both address parameters go to the filter constructor as they are, with no null check here.
    String address1 = requestParser.getParam(ResourceStrings.StringTable.get(-27563));
    String address2 = requestParser.getParam(ResourceStrings.StringTable.get(-27557));
    // The flag is true only when the parameter equals one exact value. A missing parameter or any
    // other value gives false.
    boolean allow = requestParser.paramEquals(ResourceStrings.StringTable.get(-28034), ResourceStrings.StringTable.get(26));
    // The classes are compared by identity, in this order. Each conditional loads the cached class
    // if it is still null, so filterClass is never compared with null.
    if (filterClass == (macFilterClass == null ? (macFilterClass = loadClass(ResourceStrings.StringTable.get(-28430))) : macFilterClass)) {
      return new MacFilter(address1, address2, allow);
    } else if (filterClass == (ipFilterClass == null ? (ipFilterClass = loadClass(ResourceStrings.StringTable.get(-28393))) : ipFilterClass)) {
      return new IpFilter(address1, address2, allow);
    } else if (filterClass == (protocolFilterClass == null ? (protocolFilterClass = loadClass(ResourceStrings.StringTable.get(-28357))) : protocolFilterClass)) {
      // Only the third kind reads an extra parameter. It reuses the key string that handle uses as
      // a value when it selects this kind.
      String protocol = requestParser.getParam(ResourceStrings.StringTable.get(9453));
      return new ProtocolFilter(protocol, address1, address2, allow);
    } else {
      // The unmatched class is appended to the message. appendFilter turns this exception into a
      // fixed reply.
      throw new IllegalArgumentException(ResourceStrings.StringTable.get(-27553) + filterClass);
    }
  }


  /**
   * Loads the named class; a missing class is rethrown as a
   * NoClassDefFoundError.
   */
  private static final Class loadClass(String name) {
    try {
      // Class.forName also initialises the class it loads.
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      // The ClassNotFoundException becomes the cause of a NoClassDefFoundError. That is an Error,
      // so neither handle nor appendFilter catches it.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }

}
