/*
 * Cache of StatEntry objects, one per nonzero address taken from a frame's parent path key.
 * recordPacket counts each frame in counter 0, adds the frame's end value to counter 1, and stamps
 * expiresAt from Packet's shared value. findMatching scans every entry and compares its address
 * with up to four packed 16-bit values.
 */
package app.metrics;

import app.text.Strings;
import app.util.Preconditions;
import com.bridalix.probe.net.MacFrame;
import com.bridalix.probe.net.Packet;
import java.util.ArrayList;

public class StatSearch extends Cache {

  public StatSearch(int i, int j) {
    super(Strings.get(13120), 4, i, j);
  }


  /**
   * Returns null rather than an empty array when nothing matches; well must be non-null and
   * non-empty. Entries are visited through nextAfter, and each is cast to StatEntry.
   */
  public final StatEntry[] findMatching(long well[], boolean positive) {
    Preconditions.checkNotNull(Strings.get(-18729), well);
    Preconditions.checkTrue(Strings.get(-18700), well.length > 0);
    ArrayList arraylist = new ArrayList();
    BaseEntry i = null;
    while((i = super.entries.nextAfter(i)) != null) {
      if(matches(well, (StatEntry)i, positive)) {
        arraylist.add((StatEntry)i);
      }
    }
    StatEntry stats[] = null;
    if(arraylist.size() > 0) {
      stats = (StatEntry[])arraylist.toArray(new StatEntry[0]);
    }
    return stats;
  }


  /**
   * Maps the field names that StatEntry uses for counters 0 to 3 to those indexes,
   * case-insensitively; other names give -1.
   */
  public final int keyOf(String protocol) {
    if(Strings.get(-20265).equalsIgnoreCase(protocol)) {
      return 0;
    }
    if(Strings.get(-20257).equalsIgnoreCase(protocol)) {
      return 1;
    }
    if(Strings.get(-19905).equalsIgnoreCase(protocol)) {
      return 2;
    }
    if(Strings.get(-19939).equalsIgnoreCase(protocol)) {
      return 3;
    }
    return -1;
  }


  /**
   * A null frame is ignored, and a zero key is dropped inside getOrCreate.
   */
  public final void recordPacket(MacFrame macframe) {
    if(macframe == null) {
      return;
    }
    StatEntry statentry = getOrCreate(macframe.getParentPathKey());
    if(statentry != null) {
      statentry.addCounter(0, 1L);
      statentry.addCounter(1, macframe.getEnd());
      statentry.setExpiresAt(Packet.getSharedValue());
    }
  }


  /**
   * Looks up the address-only key (0, 0, l) and creates and stores an entry on a miss. Every
   * lookup issues a new serial, and once resetCounters has marked the entry, its createdAt is
   * restamped from the shared packet value.
   */
  private StatEntry getOrCreate(long l) {
    if(l == 0L) {
      return null;
    }
    StatEntry statentry = (StatEntry)getEntry(0L, 0L, l);
    if(statentry == null) {
      statentry = new StatEntry(l);
      put(statentry);
    }
    if(statentry != null) {
      statentry.nextSerial();
      if(statentry.takeDirty()) {
        statentry.setCreatedAt(Packet.getSharedValue());
      }
    }
    return statentry;
  }


  // With flag set, the id may match any 16-bit aligned part of the entry's address.
  private boolean matches(long well[], StatEntry statentry, boolean flag) {
    long l = statentry.getAddress();
    // Without flag, the packed id must equal the address. With flag, length 2 tries windows at
    // shifts 32, 0 and 16, length 3 at 16 and 0, length 4 needs an exact match, and more than four
    // values never match. For example, well {0x1234} matches address 0x0000123400005678 through
    // bits 32 to 47.
    if(!flag) {
      if(protocolId(well) == l) {
        return true;
      }
    } else {
      switch(well.length) {
      case 1:
        long l1 = protocolId(well);
        if((l & 65535L) == l1) {
          return true;
        }
        if((l & 4294901760L) >> 16 == l1) {
          return true;
        }
        if((l & 0xffff00000000L) >> 32 == l1) {
          return true;
        }
        if((l & 0xffff000000000000L) >>> 48 == l1) {
          return true;
        }
        break;
      case 2:
        long l2 = protocolId(well);
        if((l & 0xffffffff00000000L) >>> 32 == l2) {
          return true;
        }
        if((l & 0xffffffffL) == l2) {
          return true;
        }
        if((l & 0xffffffff0000L) >> 16 == l2) {
          return true;
        }
        break;
      case 3:
        long l3 = protocolId(well);
        if((l & 0xffffffffffff0000L) >>> 16 == l3) {
          return true;
        }
        if((l & 0xffffffffffffL) == l3) {
          return true;
        }
        break;
      case 4:
        if(protocolId(well) == l) {
          return true;
        }
        break;
      default:
        return false;
      }
    }
    return false;
  }


  // Packs up to four 16-bit values into one id, first value highest.
  private long protocolId(long well[]) {
    // Each value is cut to 16 bits first, e.g. {1, 2} gives 65538 and {0x12345} gives 0x2345; a
    // length over four gives 0.
    long l = 0L;
    if(well.length == 1) {
      l = well[0] & 65535L;
    } else if(well.length == 2) {
      l = (well[0] & 65535L) << 16 | well[1] & 65535L;
    } else if(well.length == 3) {
      l = (well[0] & 65535L) << 32 | (well[1] & 65535L) << 16 | well[2] & 65535L;
    } else if(well.length == 4) {
      l = (well[0] & 65535L) << 48 | (well[1] & 65535L) << 32 | (well[2] & 65535L) << 16 | well[3] & 65535L;
    }
    return l;
  }
}
