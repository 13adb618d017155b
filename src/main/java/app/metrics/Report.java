/*
 * Holds six counters plus label, referer, port and mode text for one record, and writes them as
 * tagged elements. StatusItem keeps one current Report and refills its label, referer, counters
 * and port from other registries before it is read. Counter indexes 0 to 5 select bytesIn,
 * bytesOut, packetsIn, packetsOut, droppedPackets and retries; slotOf maps them to a different
 * slot order, and only indexes 4 and 5 have saved copies. writeRow writes nothing, so output comes
 * from writeTagged or writeCounters.
 */
package app.metrics;

import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import com.bridalix.probe.util.NetAddressUtil;
import com.bridalix.probe.util.StringUtil;

import app.util.Preconditions;
import app.archive.Account;
import app.archive.Mode;
import text.StringTable;

public class Report extends BaseEntry {

    private long      bytesIn;
    private long      bytesOut;

    private long      packetsIn;
    private long      packetsOut;

    /**
     * Only droppedPackets and retries have saved twins; saveCounter fills them and reset clears
     * them.
     */
    private long      droppedPackets;
    private long      savedDroppedPackets;

    private long      retries;
    private long      savedRetries;

    /**
     * label and referer never hold null: their setters store an empty string for a null argument.
     */
    private String    label           = "";
    private String    referer         = "";
    private String    address2;
    private Mode     type            = Mode.ZERO;
    /**
     * -1 means no port; setPort accepts -1 upward and writeTagged writes the port only when it is
     * above -1.
     */
    private int       port            = -1;

    public Report() {
        super();
    }
    /**
     * address2 keeps the formatted text of srcAddress.
     */
    public Report(long srcAddress) {
        super();
        this.sourceAddress = srcAddress;
        this.address2 = NetAddressUtil.formatAddress(sourceAddress);
    }

    public final synchronized void setLabel(String label) {
        // Cleared first so that a null argument leaves an empty label, not the previous one.
        this.label = "";

        if (label != null) {
            this.label = label;
        }
    }

    public final synchronized String getLabel() {
        return label;
    }

    public final synchronized void setReferer(String referer) {
        this.referer = "";

        if (referer != null) {
            this.referer = referer;
        }
    }

    public final synchronized String getReferer() {
        return referer;
    }

    /**
     * Clears all counters, both saved copies, label, referer, port and mode; sourceAddress and
     * address2 stay as they are.
     */
    public final void reset() {
        bytesIn             = 0;
        bytesOut            = 0;

        packetsIn           = 0;
        packetsOut          = 0;
        droppedPackets      = 0;

        savedDroppedPackets = 0;
        retries             = 0;
        savedRetries        = 0;

        setLabel("");
        setReferer("");
        port = -1;
        setType(Mode.ZERO);
    }

    /**
     * The text lists retries, dropped, bytesIn, bytesOut, packetsIn and packetsOut, not counter
     * index order.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(StringTable.get(7857))
                .append(retries)
                .append(StringTable.get(7864))
                .append(droppedPackets)
                .append(StringTable.get(7875))
                .append(bytesIn)
                .append(StringTable.get(7888))
                .append(bytesOut)
                .append(StringTable.get(7897))
                .append(packetsIn)
                .append(StringTable.get(7914))
                .append(packetsOut);

        return sb.toString();
    }


    public final void setType(Mode pType) {
        Preconditions.checkNotNull(StringTable.get(13430), pType);


        this.type = pType;
    }

    public final Mode getType() {
        return this.type;
    }

    public final void setPort(int pPort) {
        // Accepts -1 and any non-negative port; the check message carries the rejected value.
        Preconditions.checkTrue(StringTable.get(7787) + pPort, pPort >= -1);
        this.port = pPort;
    }

    /**
     * Indexes outside 0 to 5 throw IllegalArgumentException, where LinkEntry ignores them.
     */
    public final synchronized void setCounter(int index, long value) {
        switch (index) {
            case 0:
                bytesIn = value;
                break;
            case 1:
                bytesOut = value;
                break;
            case 2:
                packetsIn = value;
                break;
            case 3:
                packetsOut = value;
                break;
            case 4:
                droppedPackets = value;
                break;
            case 5:
                retries = value;
                break;
            default:
                throw new IllegalArgumentException(StringTable.get(7833) + index);
        }
    }

    /**
     * Same layout as setCounter; sums use plain long addition, which wraps on overflow, and
     * unknown indexes throw.
     */
    public final synchronized void addCounter(int index, long value) {
        switch (index) {
            case 0:
                bytesIn += value;
                break;
            case 1:
                bytesOut += value;
                break;
            case 2:
                packetsIn += value;
                break;
            case 3:
                packetsOut += value;
                break;
            case 4:
                droppedPackets += value;
                break;
            case 5:
                retries += value;
                break;
            default:
                throw new IllegalArgumentException(StringTable.get(7833) + index);
        }
    }

    /**
     * Not synchronized, unlike setCounter and addCounter, and it throws for indexes outside 0 to 5
     * instead of returning -1.
     */
    public final long getCounter(int index) {
        switch (index) {
            case 0:
                return bytesIn;
        }
        switch (index) {
            case 1:
                return bytesOut;
        }
        switch (index) {
            case 2:
                return packetsIn;
        }
        switch (index) {
            case 3:
                return packetsOut;
        }

        switch (index) {
            case 4:
                return droppedPackets;
        }
        switch (index) {
            case 5:
                return retries;
        }

        throw new IllegalArgumentException(StringTable.get(7833) + index);
    }

    /**
     * Maps each counter to a distinct slot, a permutation of 0 to 5: bytesIn 4, bytesOut 2,
     * packetsIn 3, packetsOut 5, dropped 1, retries 0; for example slotOf(3) is 5. Other indexes
     * give -1.
     */
    public final int slotOf(int index) {
        switch (index) {
            case 0:
                return 4;
        }
        switch (index) {
            case 1:
                return 2;
        }
        switch (index) {
            case 2:
                return 3;
        }
        switch (index) {
            case 3:
                return 5;
        }
        switch (index) {
            case 4:
                return 1;
        }
        switch (index) {
            case 5:
                return 0;
        }
        return -1;
    }

    /**
     * Writes a line for each of the six counters into the output stream.
     *
     *
     * @param slotNo Slot number
     * @param out Output stream
     *
     * @return Sum of the values returned for each line
     *
     * @throws IOException In case of an error in output stream
     */
    public final int writeCounters(int slotNo, OutputStream out)
    throws IOException {

        // Calls writeLine for all six counters in index order, not slot order, each with the same
        // slot number, and returns the sum of their results.
        int len = 0;

        len += writeLine(0, slotNo, out);
        len += writeLine(1, slotNo, out);
        len += writeLine(2, slotNo, out);
        len += writeLine(3, slotNo, out);
        len += writeLine(4, slotNo, out);
        len += writeLine(5, slotNo, out);

        return len;
    }

    /**
     * The cases are counter indexes: 4 copies droppedPackets and 5 copies retries; 0 to 3 and any
     * other value do nothing.
     */
    public final synchronized void saveCounter(int slotNo) {
        switch (slotNo) {
            case 4:
                savedDroppedPackets = droppedPackets;
                break;
        }
        switch (slotNo) {
            case 5:
                savedRetries = retries;
                break;
        }


    }

    /**
     * For indexes 0 to 3, the ones isRate accepts, nothing is saved, so the live counter is
     * returned; 4 and 5 return the saved copies and anything else throws.
     */
    public final synchronized long getSavedCounter(int slotNo) {
        switch (slotNo) {
            case 0:
                return bytesIn;
        }
        switch (slotNo) {
            case 1:
                return bytesOut;
        }
        switch (slotNo) {
            case 2:
                return packetsIn;
        }
        switch (slotNo) {
            case 3:
                return packetsOut;
        }
        switch (slotNo) {
            case 4:
                return savedDroppedPackets;
        }
        switch (slotNo) {
            case 5:
                return savedRetries;
        }
        throw new IllegalArgumentException(StringTable.get(7833) + slotNo);
    }


    /**
     * Returns true for the counter indexes 0 to 3.
     *
     * @param slotNo Slot index, zero based
     *
     * @return True for indexes 0 to 3, false otherwise
     */
    public final boolean isRate(int slotNo) {
        // False for 4 and 5, the two counters that saveCounter snapshots.
        return (slotNo >= 0 && slotNo <= 3);
    }



    //--- Reporting

    /**
     * Writes nothing for this entry type.
     *
     * @param  account Account
     * @param  out Output stream
     * @param  packetTime Packet time
     */

    public final void writeRow(Account account, OutputStream out, long packetTime) {

    }



    /**
     * Writes this report into an output stream.
     *
     *
     * @param params Parameters as a single string
     * @param account Account
     * @param out Output stream
     *
     * @throws IOException In case of an error in output stream
     */
    public final void writeTagged(String params, Account account, OutputStream out)
    throws IOException {

        Preconditions.checkNotNull(StringTable.get(-20371), out);
        Preconditions.checkNotNull(StringTable.get(2765), out);

        // Process parameters one by one
        StringTokenizer st = new StringTokenizer(params, StringTable.get(10417));

        // Each token yields one element: opening tag, an optional value, then closing tag, so a
        // token that matches nothing still writes an empty element.
        while (st.hasMoreTokens()) {
            String token = st.nextToken();

            // Opening tag
            writeText(StringTable.get(6465), out);
            writeText(token, out);
            writeText(StringTable.get(6460), out);

            // The first two tests are separate ifs; the tests from the referer onward form one
            // else-if chain that writes at most one value.
            if ((StringTable.get(-21509)).equalsIgnoreCase(token)) {
                writeNumber(getLastSeen(), out);
            }
            if ((StringTable.get(-22010)).equalsIgnoreCase(token)) {
                // The label is encoded with the charset named by StringTable entry 2862 and
                // written as raw bytes.
                final byte[] buffer = getLabel().getBytes(StringTable.get(2862));
                out.write(buffer, 0, buffer.length);
            }

            // Referer
            if ((StringTable.get(11772)).equalsIgnoreCase(token)
                    && !Preconditions.isBlank(getReferer())) {
                // Runs only for a non-blank referer; a blank one falls through to the remaining
                // names. The text passes through StringUtil.replaceAll before it is encoded.
                final byte[] buffer = StringUtil.replaceAll(getReferer(), StringTable.get(6966), StringTable.get(-20388)).getBytes(StringTable.get(2862));
                out.write(buffer, 0, buffer.length);
            } else if ((StringTable.get(-19892)).equalsIgnoreCase(token)) {
                writeNumber(bytesOut, out);
            } else if ((StringTable.get(-19882)).equalsIgnoreCase(token)) {
                writeNumber(bytesIn, out);
            } else if ((StringTable.get(-19868)).equalsIgnoreCase(token)) {
                writeNumber(packetsIn, out);
            } else if ((StringTable.get(-19850)).equalsIgnoreCase(token)) {
                writeNumber(droppedPackets, out);
            } else if ((StringTable.get(-19838)).equalsIgnoreCase(token)) {
                writeNumber(retries, out);
            } else if ((StringTable.get(-19827)).equalsIgnoreCase(token)) {
                writeNumber(packetsOut, out);
            } else if ((StringTable.get(10461)).equalsIgnoreCase(token)) {
                writeIpAddress(sourceAddress, out);
            } else if ((StringTable.get(7776)).equalsIgnoreCase(token)
                    && port > -1) {
                // Reached only for a set port, above -1; an unset port leaves this element empty.
                writeNumber(port, out);

            } else if ((StringTable.get(14442)).equalsIgnoreCase(token)) {
                // Writes the Mode's toString text.
                writeText(getType().toString(), out);
            }

            // Closing tag
            writeText(StringTable.get(6462), out);
            writeText(token, out);
            writeText(StringTable.get(6460), out);
        }
    }


}
