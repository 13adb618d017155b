package app.check;

import java.io.IOException;
import java.io.InputStream;

import strings.StringTable;

/**
 * Reads lines of bytes from a stream into an 8 KB buffer that grows when a line does not fit.
 */
public class LineInputReader {

    private byte[] buffer;
    private int filled;
    private int pos;
    private boolean needMore;
    private boolean pendingCr;
    private int bufferEnd;
    private InputStream input;

    public LineInputReader(){
        this.needMore = true;
        this.buffer = new byte[ 1024 * 8 ];
    }

    public LineInputReader( InputStream input ){
        if ( input == null ) throw new IllegalArgumentException( StringTable.get(2159) );
        this.input = input;
        this.buffer = new byte[ 1024 * 8 ];
        this.needMore = true;
    }

    /**
     * Reads a line of text.  A line is considered to be terminated by any one
     * of a line feed ('\n'), a carriage return ('\r'), or a carriage return
     * followed immediately by a line feed.
     *
     * @return     byte count, 0 if blank line, -1 if end of steam, or char count
     *
     * @exception  IOException  If an I/O error occurs
     */
    public final synchronized int readLine( byte[] target ) throws IOException {
        if ( target == null ) throw new IllegalArgumentException( StringTable.get(2107) );
        if ( this.input == null ) throw new IllegalStateException( StringTable.get(2127) );

        // Once end of stream was reported, filled stays -1 and every later call returns -1.
        if ( this.filled == -1 ) return -1;

        // Finishes a '\r\n' split across reads by skipping the '\n' at the start of the next
        // buffer.
        if ( this.pendingCr && ( pos == 0 ) && ( this.filled > 0 ) ){
            this.pendingCr = false;
            if ( this.buffer[0] == '\n' )
                this.pos = 1;
        }

        for ( int i = this.pos; i < this.filled; i++ ){
            if ( isEol( this.buffer, i ) ){
                int count = i - this.pos;
                System.arraycopy( this.buffer, this.pos, target, 0, count );

                // handle dos eol; if a '\r' is the last filled byte of the buffer
                // a following '\n' is skipped on the next call
                if ( i == ( this.filled - 1 ) ){
                    this.pendingCr = this.buffer[i] == '\r';

                } else if ( this.buffer[i] == '\r' && this.buffer[i + 1] == '\n' ) {
                    i++;
                }

                this.pos = i + 1;
                this.needMore = false;
                return count;
            }
        }

        // we didnt find an eol, try to fill to see if we can find one
        int added = fill( this.needMore );
        if ( added > 0 ){
            this.needMore = true;
            // Retries after each read until a line end is found or the stream ends.
            return readLine( target );

        } else if ( added == -1 ){
            // if buffer didnt contain an eol but we have data since last eol then copy up until EOF
            int sz = this.filled - this.pos <= 0 ? -1 : ( this.filled - this.pos );
            if ( sz > 0 )
                System.arraycopy( this.buffer, this.pos, target, 0, sz );
            this.filled = -1;
            return sz;
        }

        return -1;
    }

    public final synchronized byte[] readLineBytes( byte[] target, final int[] count ) throws IOException {
        if ( count == null ) throw new IllegalArgumentException( StringTable.get(5359) );
        if ( count.length == 0 ) throw new IllegalArgumentException( StringTable.get(5384) );
        if ( this.filled == -1 ) return null;
        // The default buffer holds 1000 bytes, and it doubles whenever a line overflows the
        // target.
        byte[] tmp = target != null ? target : new byte[1000];
        boolean resize = false;

        do {
            resize = false;
            try {
                // An overflow may happen after the stream position has moved, so the retry reads
                // the following data.
                count[0] = readLine( tmp );
            } catch ( IndexOutOfBoundsException iob ){
                tmp = new byte[ tmp.length * 2 ];
                resize = true;
            }
        } while ( resize );

        return ( count[0] >= 0 ) ? tmp : null;
    }

    private int fill( boolean resize ) throws IOException {
        // Grows by 8 KB only when full and more data is needed; otherwise unread bytes move to the
        // front.
        if ( resize && ( this.filled == this.buffer.length ) ){
            byte[] tmp =  new byte[ this.buffer.length + ( 1024 * 8 ) ];
            System.arraycopy( this.buffer, 0, tmp, 0, this.buffer.length );
            this.buffer = tmp;

        } else if ( !resize ) {
            // if not resizing, then compress buffer to left
            this.filled = Math.max( 0, this.filled - this.pos );
            System.arraycopy( this.buffer, this.pos, this.buffer, 0, this.filled );
            this.pos = 0;
            this.bufferEnd = this.filled;
        }

        int n = this.input.read( this.buffer, this.bufferEnd, ( this.buffer.length - this.bufferEnd ) );
        // This reads the byte at bufferEnd, where the single byte just read was stored.
        if ( n == 1 && ( this.bufferEnd != 0 && this.buffer[this.bufferEnd] == '\n' ) ){
            // a single '\n' is kept as data; a split dos '\r\n' eol is finished by pendingCr
            this.filled += n;
            this.bufferEnd = this.filled;
        } else {
            if ( n >= 0 ){
                this.filled += n;
                this.bufferEnd = this.filled;
            }
        }

        return n;
    }

    private final boolean isEol( byte[] data, int i ){
        return data[i] == '\n' || data[i] == '\r';
    }
}
