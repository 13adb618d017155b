package app.check;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.NoSuchElementException;

import strings.StringTable;

/**
 * Reads delimiter-separated tokens from a byte range, moving pos forward; pos of -1 means the last
 * token was read.
 */
public class ByteTokenizer {

    private byte[] data;
    private int start;
    private int pos;
    private int count;
    private char delimiter;

    public ByteTokenizer( char delimiter ){
        this.delimiter = delimiter;
    }

    public ByteTokenizer( String data, char delimiter ){
        // The count is the character length, which matches the byte count only when each character
        // encodes to one byte.
        this( data.getBytes(), data.length(), delimiter );
    }

    public ByteTokenizer( byte[] data, int count, char delimiter ){
        this( delimiter );
        reset( data, 0, count );
    }

    public final int getCount(){ return this.count; }

    /**
     * Counts tokens in the whole range regardless of pos; for example "a,b,c" gives 3.
     */
    public final synchronized int countDelimiters(){
        int delims = 0;
        for ( int i = this.start, len = this.start + this.count; i < len; i++ ){
            if ( this.data[ i ] == this.delimiter )
                delims++;
        }
        // a non-empty buffer holds one more token than it has delimiters
        if ( getCount() > 0 )
            return delims + 1;
        return delims;
    }

    public final void setDelimiter( char delimiter ){
        this.delimiter = delimiter;
    }

    public final synchronized void reset( byte[] data, int start, int length ){
        Preconditions.checkNotNull( data );
        // start must be valid offset, okay if start == 0
        // start must be less than equal to data.length
        Preconditions.checkArgument( start == 0 || start > 0 && start <= data.length && data.length > 0 );
        // length must be valid offset, okay if length == 0
        // length must not exceed remaining data length
        Preconditions.checkArgument( length == 0 || ( length > 0 && length <= ( data.length - start ) ) );

        this.data = data;
        this.pos = start;
        this.start = start;
        // Count is capped at the bytes left after start.
        this.count = Math.min( data.length - start, length );
    }

    /**
     * Checks if there is a token at current position.
     *
     * @return true if current position contains a token
     */
    public final synchronized boolean hasToken(){
        // A trailing delimiter means one more empty token remains at the end; for example "a,b,"
        // has an empty third token.
        if ( pos == ( start + count ) && (pos > 0) && (data[pos-1] == delimiter) ){
            // if at position count then if previous char is delimiter
            // then it is assumed that final delimiter was omitted and there is an end token
            return true;
        }

        // if at a token
        return ( ( pos >= 0 ) && ( pos < ( start + count ) ) );
    }

    public final synchronized boolean atDelimiter(){
		ensureToken();

		// At the end of the range this reads the byte before pos, which only a non-empty range
		// has.
		if ( pos == ( start + count ) && (data[pos-1] == delimiter) ){
			return true;
		}
        if ( ( ( pos >= 0 ) && ( pos < (start + count) ) ) && (data[pos] == delimiter) ){
            return true;
		}
		return false;
	}

    public final synchronized boolean advance(){
        ensureToken();

        // if pointing at delimiter, then skip over it
        if ( ( pos > 0 ) && ( pos < data.length ) && (data[pos] == delimiter) ){
            pos++;

        } else if ( pos >= 0 ) {
            pos = indexOfDelimiter( pos );
            // if no more delimiters we are now at end
            if ( pos != -1 )
                pos++;
        }

        return hasToken();
    }

    /**
     * Moves past one token and returns the argument unchanged.
     */
    public final synchronized long skipLong( long count ){
        advance();
        return count;
    }

    /**
     * Advances over the given number of tokens.
     *
     * @throws NoSuchElementException if a token is missing
     */
    public final synchronized void skipTokens( int count ){
        // Each advance calls ensureToken, so running out of tokens throws NoSuchElementException.
        while ( count-- > 0 )
            advance();
    }

	public final synchronized int tokenLength(){
        ensureToken();

        int nextDelim = indexOfDelimiter( pos );
        if ( nextDelim == -1 )
            return (start + count) - pos;
        return nextDelim - pos;
	}

    public final long readLong(){
        return this.readInteger( 10 );
    }

    /**
     * Only radix 10 and 16 are accepted; an empty token throws NumberFormatException.
     */
    public final synchronized long readInteger( int radix ){
        Preconditions.checkArgument( radix == 10 || radix == 16 );

		ensureToken();

		int nextDelim = indexOfDelimiter( pos );
        int length = nextDelim == -1 ? ( start + count ) - pos : nextDelim - pos;

		if ( length <= 0 )
            throw new NumberFormatException( StringTable.get(2076) );

		long longValue = parseDigits( this.data, pos, length, radix );

		// move pos
		if ( nextDelim == -1 ){
			// if no next then to end
			pos = -1;
		} else {
			// if next int move ot next token
			pos = nextDelim + 1;
		}

        return longValue;
    }

    /**
     * Parses the current token without moving pos, so repeated calls return the same value.
     */
    public final synchronized long readDecimalLong(){
		ensureToken();

		int nextDelim = indexOfDelimiter( pos );
        int length = nextDelim == -1 ? (start + count) - pos : nextDelim - pos;

		if ( length <= 0 )
            throw new NumberFormatException( StringTable.get(2076) );

		long longValue = parseDigits( this.data, pos, length, 10 );

        return longValue;
    }

    public final synchronized double readDouble(){
		ensureToken();

		int nextDelim = indexOfDelimiter( pos );
        int length = nextDelim == -1 ? ( start + count ) - pos : nextDelim - pos;

        // A non-numeric token makes Double.parseDouble throw NumberFormatException.
        double dblValue = Double.parseDouble( new String( this.data, pos, length ) );

		// move pos
		if ( nextDelim == -1 ){
			pos = -1;
		} else {
			pos = nextDelim + 1;
		}

		return dblValue;
	}

    public final synchronized int readInto( byte[] target, int targetOff ){
        Preconditions.checkNotNull( target );
        // Only the offset is checked; a token longer than the space left in target makes arraycopy
        // throw.
        Preconditions.checkArgument( targetOff >= 0 && targetOff < target.length );

		ensureToken();

		int nextDelim = indexOfDelimiter( pos );
        int length = nextDelim == -1 ? ( start + count ) - pos : nextDelim - pos;

		System.arraycopy( this.data, pos, target, targetOff, length );

		if ( nextDelim == -1 ){
			pos = -1;
		} else {
			pos = nextDelim + 1;
		}

		return length;
	}

    public final synchronized String readToken(){
        ensureToken();

		// An empty token between two delimiters returns "" and moves past the delimiter.
		if ( this.atDelimiter() ){
			// if the token is empty then pos is already delimiter
			// skip over it
			// 'nul' token
            this.advance();
            return "";
        }

        // determine actual token size
        byte[] data = new byte[ this.tokenLength() ];
        // read into
        this.readInto( data, 0 );
        return new String( data, 0, data.length );
    }

    /**
     * Copies current token into target, returns target after token copied
     *
     * @param  target        copy of current token's bytes written here
     * @throws IllegalArgumentException  on null parameter
     * @throws NoSuchElementException    if there is no token
     */
    public final synchronized ByteTokenizer transferTo( ByteTokenizer target ){
        Preconditions.checkNotNull( target );

        ensureToken();

        int nextDelim = indexOfDelimiter( pos );

        // token size if remaining position if no delim
		// else next delim position minus current position
        if ( nextDelim == -1 )
            target.reset( data, pos, (start + count) - pos  );
        else
            target.reset( data, pos, nextDelim - pos  );

        // move pos
        pos = nextDelim == -1 ? -1 : nextDelim + 1;

        return target;
    }

    public final synchronized boolean startsWith( String chars ){
        if ( chars == null || chars.length() == 0 )
            throw new IllegalArgumentException( StringTable.get(5335) );

        ensureToken();

        int nextDelim = indexOfDelimiter( pos );
		if ( nextDelim == -1 ) nextDelim = start + count;

		int length = nextDelim - pos;
		int len = chars.length();

		// The prefix is compared with each byte read as a char, so only one-byte characters can
		// match.
		if ( len > length ) return false;

		// iterate over token, comparing input sequence
		for ( int i = pos, m = 0; i < nextDelim && m < len; i++, m++ ){
			if ( this.data[i] != chars.charAt(m) )
				return false;
		}

		return true;
	}

    /**
     * Takes next count tokens ( delimiters form token boundaries )
     *
     * @param  count         number of tokens to take, -1 for all remaining, 0 takes nothing
     *
     * @return String containing tokens found or empty if none found
     */
    public final synchronized String takeTokens( int count ){
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            this.writeTokens( count, output );
        } catch ( IOException ioe ){
            // ignore, will not occur
        }
        return output.toString();
    }

    public final String toString(){
        if ( data != null ){
            // Shows the whole range from start, whatever the current position.
            return new String( data, start, count );
        }
        return "";
    }

    /**
     * Writes next count tokens ( delimiters form token boundaries ) to an OutputStream
     *
     * @param  count         number of tokens to write, -1 for all remaining, 0 writes nothing
     * @param  output        is output stream to write to (write to it directly in this method)
     *
     * @throws IllegalArgumentException  on null parameter or count below -1
     */
    public final synchronized void writeTokens( int count, OutputStream output ) throws IOException {
        Preconditions.checkNotNull( output );
        // allow as noop, 0 < -1 < positive
        Preconditions.checkArgument( count >= -1 );

        if ( count == 0 )
            return;

        ensureToken();

        if ( count == -1 ){
            // write to end
            output.write( this.data, pos, ( this.start + this.count ) - pos );
            // set to end
            pos = this.start + this.count;

        } else {
            // count buckets starting at current bucket, the move to end, write,
            // then set new current bucket

            int bucket = 0;
            // Counts tokens backwards from the end, so a positive count writes the last count
            // tokens, not the next ones after pos.
            for ( int i = this.start + this.count - 1; i >= this.start; i-- ){
                if ( this.data[i] == this.delimiter ){
                    // succesfully matched
                    if ( ++bucket == count ){
                        pos = i + 1;
                        break;
                    }

                } else if ( i == this.start ){
                    // will leave loop i == start,
                    // if saw no more delimiters
                    bucket++;
                    pos = this.start;
                }
            }
            if ( bucket > 0 ){
                output.write( this.data, pos, ( this.start + this.count ) - pos );
                pos = this.start + this.count;
            }
        }
    }

    private int indexOfDelimiter( int pos ){
		int pos2 = -1;
		int len = start + count;

		for ( int i = pos; i < len; i++ ){

			if ( this.data[i] == this.delimiter ){
				pos2 = i;
				break;
			}
		}

		return pos2;
	}

    /**
     * A leading '-' negates the result; the loops stop at the end of the source array.
     */
    private long parseDigits(byte[] source, int pos, int len, int decBase) {        
		boolean sign = true;

		if (source[pos] == '-') {
			// leading minus sign
			sign = false;
			pos++;
			len--;
		}

        // radix 10
		long val = 0;
		if (decBase == 10) {
			// 0 - 9
			for (int i = pos; i < (pos + len); i++) {
				if (i < source.length){
					val *= 10;
					int byt = source[i];
					byt -= '0';
					// Any byte other than '0' to '9' throws NumberFormatException.
					if ( byt < 0 || byt > 9 )
                        throw new NumberFormatException( StringTable.get(2091) + source[i] );
					val += byt;
				} else {
					break;
				}
			}

        } else if (decBase == 16) {
			// 0 - f
			for (int i = pos; i < (pos + len); i++) {
				if (i < source.length){
					val *= 16;

					char byt = (char)source[i];
					if ( byt >= '0' && byt <= '9' ){
						// zero byte rep, until 9
						byt -= '0';

                    } else if ( byt >= 'a' && byt <= 'f' ){
						// a byte
						byt -= 'a';
						byt += 10;

                    } else if ( byt >= 'A' && byt <= 'F' ){
						// A byte,
						byt -= 'A';
						byt += 10;

                    } else {
                        // if here then not a valid radix 16 value
                        throw new NumberFormatException( StringTable.get(2091) + byt );
                    }

					val += byt;

				} else {
					break;
				}
			}
		}

		return sign ? val : -val;
	}

    private void ensureToken(){
    	if ( !hasToken() )
            throw new NoSuchElementException( StringTable.get(2026) );
    }
}
