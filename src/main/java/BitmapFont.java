/*
 * Draws text from fixed-cell glyph sheets, parses numbered records out of text buffers, unpacks
 * entries from an .mgd resource archive into images or text buffers, and word-wraps byte text into
 * pages. loadArchive fills rawData, dataSizes and dataOffsets, which createImage, copyRow and
 * extractRow read and release clears, so entries can only be used between those calls. initRows
 * and allocRow must size the row buffers before copyRow fills one and parseRow or readLine walk it
 * through the shared per-row cursor. allocPages and setPage must run before drawBytes or drawByte
 * use a page, and wrapText sets the line width and page height that splitLines relies on.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Full-area clip that drawBytes restores once its per-glyph clips are done.
     */
    public int clipWidth;
    public int clipHeight;
    /**
     * Text buffers filled by copyRow; only the first rowLengths[i] bytes are data, followed by a 0
     * byte.
     */
    public byte[][] rows;
    /**
     * Numbers parsed by parseRow for each row, reset to defaultValue before every parse, so slots
     * past the parsed count keep that value.
     */
    public int[][] rowValues;
    /**
     * Count of '\n' bytes in each row, refreshed by copyRow through countLines.
     */
    public int[] lineCounts;
    public int[] rowLengths;
    public int[] valueCounts;
    /**
     * Per-row read position shared by parseRow, readLine, parseNumber, seekChar and findMarker;
     * each moves it, so successive calls on one row continue where the last one stopped.
     */
    public int[] cursors;
    /**
     * Length of the last line returned by readLine for each row.
     */
    public int[] tokenLengths;
    public int defaultValue;
    /**
     * Result of the last wrapText call; pageCount returns 0 while it is null.
     */
    public byte[][] wrappedLines = null;
    /**
     * Widest line in glyphs, set by wrapText before splitLines runs.
     */
    private int maxLineWidth;
    /**
     * Number of wrapped lines from the counting pass, used to size wrappedLines and by pageCount.
     */
    private int lineTotal;
    /**
     * When markerEnabled, markerChar ends a token and forces a line break in splitLines; setMarker
     * turns it on and no method in this class turns it off.
     */
    private char markerChar;
    private boolean markerEnabled;
    /**
     * Lines that fit in one page height, computed by wrapText.
     */
    public int linesPerPage;
    /**
     * Image slots, all null after construction and nulled again in ranges by clearImages.
     */
    public Image[] images = new Image[1330];
	/**
	 * One glyph sheet per page, with the cell width and height derived from it by setPage.
	 */
	public Image[] pageImages;
	public int[] glyphWidths;
	public int[] glyphHeights;
	/**
	 * Whole archive bytes plus the size and absolute start offset of each entry, set by
	 * loadArchive and dropped by release.
	 */
	public byte[] rawData;
	public int[] dataSizes;
	public int[] dataOffsets;
	/**
	 * Palette remapping used by createImage when paletteSize is above 0: an entry whose 0xRRGGBB
	 * equals paletteKeys[j] becomes paletteColors[j].
	 */
	public int[] paletteKeys;
	public int[] paletteColors;
	public int paletteSize;
	/**
	 * Lookup table indexed by the low byte of the running CRC in updateCrc.
	 */
	public int[] crcTable;

    /**
     * Leaves the row, page and archive arrays unallocated; initRows, allocPages and loadArchive
     * create them.
     */
    public BitmapFont(GameState gs) {
        for (int i = 0; i < 1330; i++) {
            this.images[i] = null;
        }
        this.markerEnabled = false;
        this.maxLineWidth = 0;
        this.lineTotal = 0;
        this.linesPerPage = 0;
    }

    public final void initRows(int width, int height, int count, int defaultVal) {
        this.clipWidth = width;
        this.clipHeight = height;
        this.rows = new byte[count][];
        this.rowValues = new int[count][];
        this.lineCounts = new int[count];
        this.rowLengths = new int[count];
        this.valueCounts = new int[count];
        this.cursors = new int[count];
        this.tokenLengths = new int[count];
        this.defaultValue = defaultVal;
    }

    /**
     * The row needs one byte more than the largest entry copied into it, because copyRow writes a
     * 0 after the data; any previous buffer and values for this index are replaced.
     */
    public final void allocRow(int index, int rowCapacity, int valueCount) {
        this.rows[index] = null;
        this.rows[index] = new byte[rowCapacity];
        this.valueCounts[index] = valueCount;
        this.rowValues[index] = null;
        this.rowValues[index] = new int[this.valueCounts[index]];
    }

    /**
     * Returns the count of numbers in the record starting with '<' followed by key, or -1 with the
     * cursor reset to 0 when there is none. From the marker, each '+' before the line's '\n'
     * starts a number; seekChar stops on the '\r', and adding 2 leaves the cursor on the next
     * line. For "<5+3+-2\r\n" and key 5 the values are 3 and -2, the result is 2 and the cursor
     * ends at 9.
     */
    public final int parseRow(int key, int row) {
        int i = 0;
        for (int j = 0; j < this.valueCounts[row]; j++) {
            this.rowValues[row][j] = this.defaultValue;
        }
        this.cursors[row] = this.findMarker(key, row);
        if (this.cursors[row] == -1) {
            this.cursors[row] = 0;
            return -1;
        }
        while (this.seekChar('+', row)) {
            this.rowValues[row][i] = this.parseNumber(this.cursors[row], row);
            i++;
        }
        this.cursors[row] += 2;
        return i;
    }

    /**
     * Returns the bytes from the cursor up to the next '\r' and moves the cursor past the '\r' and
     * the byte after it. Meeting '<' followed by a digit first returns null with the cursor on
     * that '<', so reading stops at the start of the next record instead of running into it.
     */
    public final byte[] readLine(int rowIdx) {
        byte[] line = null;
        int scan = this.cursors[rowIdx];
        while (true) {
            if (scan >= this.rowLengths[rowIdx]) {
                // no line terminator: return null with the cursor moved past the end
                break;
            }
            // Reading scan + 1 stays inside the array because copyRow stores a 0 at index
            // rowLength.
            if (this.rows[rowIdx][scan] == '<' && this.rows[rowIdx][scan + 1] >= '0' && this.rows[rowIdx][scan + 1] <= '9') {
                this.cursors[rowIdx] = scan;
                return null;
            }
            if (this.rows[rowIdx][scan] == '\r') {
                line = new byte[scan - this.cursors[rowIdx]];
                System.arraycopy(this.rows[rowIdx], this.cursors[rowIdx], line, 0, scan - this.cursors[rowIdx]);
                this.tokenLengths[rowIdx] = scan - this.cursors[rowIdx];
                break;
            }
            scan++;
        }
        this.cursors[rowIdx] = scan + 2;
        return line;
    }

    private void countLines(int rowIdx) {
        this.lineCounts[rowIdx] = 0;
        for (int i = 0; i < this.rowLengths[rowIdx]; i++) {
            if (this.rows[rowIdx][i] == '\n') {
                this.lineCounts[rowIdx]++;
            }
        }
    }

    /**
     * Skips to the first digit or '-', then reads the whole run of digits and '-' signs; any '-'
     * in the run negates the full value, so "3-2" gives -32. Returns 0 when no digit follows, and
     * leaves the cursor on the first byte after the run.
     */
    private int parseNumber(int pos, int rowIdx) {
        int val = 0;
        int cursor = pos;
        while (cursor < this.rowLengths[rowIdx] && ((this.rows[rowIdx][cursor] < '0' || this.rows[rowIdx][cursor] > '9') && this.rows[rowIdx][cursor] != '-')) {
            cursor++;
        }
        boolean negative = false;
        for (; cursor < this.rowLengths[rowIdx] && ((this.rows[rowIdx][cursor] >= '0' && this.rows[rowIdx][cursor] <= '9') || this.rows[rowIdx][cursor] == '-'); cursor++) {
            if (this.rows[rowIdx][cursor] == '-') {
                negative = true;
            } else {
                val = (val * 10) + (this.rows[rowIdx][cursor] - '0');
            }
        }
        if (negative) {
            val = -val;
        }
        this.cursors[rowIdx] = cursor;
        return val;
    }

    /**
     * Stops at ch (returns true), at end of buffer (returns false), or at '\n' (returns false with
     * the cursor one back, on the '\r').
     */
    private boolean seekChar(char ch, int rowIdx) {
        int cursor = this.cursors[rowIdx];
        while (true) {
            if (cursor >= this.rowLengths[rowIdx]) {
                // reached end of buffer: return false with cursor at end
                this.cursors[rowIdx] = cursor;
                return false;
            }
            if (this.rows[rowIdx][cursor] == '\n') {
                this.cursors[rowIdx] = cursor - 1;
                return false;
            }
            if (this.rows[rowIdx][cursor] == ch) {
                break;
            }
            cursor++;
        }
        this.cursors[rowIdx] = cursor;
        return true;
    }

    /**
     * Returns the index of the first '<' whose following number equals key, or -1. parseNumber
     * skips any non-digits after the '<', so "<a7" also matches key 7; it also moves the row
     * cursor, which parseRow then overwrites with this result.
     */
    private int findMarker(int key, int rowIdx) {
        for (int i = 0; i < this.rowLengths[rowIdx]; i++) {
            if (this.rows[rowIdx][i] == '<' && this.parseNumber(i, rowIdx) == key) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the whole resource in chunks of up to 4096 bytes, reallocating the result after every
     * chunk so it holds everything read so far, with each new chunk placed at totalRead - n.
     * Returns null when nothing was read, including when getResourceAsStream finds no resource and
     * the read throws.
     */
    private byte[] readResource(String path) {
        byte[] result = null;
        int totalRead = 0;
        try {
            InputStream in = this.getClass().getResourceAsStream(path);
            byte[] chunk = new byte[4096];
            while (true) {
                int n = in.read(chunk);
                if (n <= 0) {
                    // end of stream: return accumulated result
                    break;
                }
                totalRead += n;
                if (result != null) {
                    byte[] copy = new byte[result.length];
                    System.arraycopy(result, 0, copy, 0, result.length);
                    result = null;
                    result = new byte[totalRead];
                    System.arraycopy(copy, 0, result, 0, copy.length);
                    System.arraycopy(chunk, 0, result, totalRead - n, n);
                } else {
                    result = new byte[n];
                    System.arraycopy(chunk, 0, result, 0, result.length);
                }
            }
            in.close();
        } catch (Exception ex) {
            // read failed: return whatever was accumulated (partial or null)
        }
        return result;
    }

    public final void allocPages(int pageCount) {
        this.pageImages = new Image[pageCount];
        this.glyphWidths = new int[pageCount];
        this.glyphHeights = new int[pageCount];
    }

    /**
     * A sheet always has 32 glyph columns and glyphRowCount rows, so a 256 by 48 image with 6 rows
     * gives 8 by 8 cells.
     */
    public final void setPage(Image sprite, int pageIdx, int glyphRowCount) {
        this.pageImages[pageIdx] = sprite;
        this.glyphWidths[pageIdx] = this.pageImages[pageIdx].getWidth() / 32;
        this.glyphHeights[pageIdx] = this.pageImages[pageIdx].getHeight() / glyphRowCount;
    }

    /**
     * Converts with String.getBytes, the platform default encoding, so each resulting byte is
     * drawn as one glyph.
     */
    public final void drawText(Graphics g, String text, int x, int y, int alignFlags, int pageIdx, int speed) {
        byte[] buf = text.getBytes();
        this.drawBytes(g, buf, x, y, alignFlags, pageIdx);
    }

    /**
     * Flag values match Graphics.HCENTER (1), RIGHT (8), VCENTER (2) and BOTTOM (32); centring and
     * right alignment use the width of the whole string, glyph width times byte count.
     */
    public final void drawBytes(Graphics g, byte[] buf, int x, int y, int alignFlags, int pageIdx) {
        int glyphW = this.glyphWidths[pageIdx];
        int glyphH = this.glyphHeights[pageIdx];
        if ((alignFlags & 0x1) == 1) {
            x -= glyphW * buf.length / 2;
        } else if ((alignFlags & 0x8) == 8) {
            x -= glyphW * buf.length;
        }
        if ((alignFlags & 0x2) == 2) {
            y -= glyphH / 2;
        } else if ((alignFlags & 0x20) == 32) {
            y -= glyphH;
        }
        for (int i = 0; i < buf.length; i++) {
            // Codes 32 to 127 map to cells 0 to 95 and codes from 128 up to cell code - 64, so 160
            // to 255 fill cells 96 to 191 and 128 to 159 share the cells of 96 to 127; codes below
            // 32 give negative cells and are not drawn. For 'A' (65) the cell is 33, column 1, row
            // 1.
            int code = buf[i] & 0xFF;
            int spriteIdx = code - 32;
            if (code >= 128) {
                spriteIdx -= 32;
            }
            int col = spriteIdx % 32;
            int row = spriteIdx / 32;
            if (spriteIdx >= 0 && spriteIdx < 192) {
                g.setClip(x + glyphW * i, y, glyphW, glyphH);
                // The whole sheet is drawn offset so the wanted cell sits under the one-glyph
                // clip; 20 is Graphics.TOP | Graphics.LEFT.
                g.drawImage(this.pageImages[pageIdx], x + glyphW * i - col * glyphW, y - row * glyphH, 20);
            }
        }
        // Restoring the full clip is needed because every glyph narrowed it to one cell.
        g.setClip(0, 0, this.clipWidth, this.clipHeight);
    }

    /**
     * The alignment offsets are one glyph wide; charIndex picks the glyph's column position. The
     * clip is left set to the glyph cell afterwards.
     */
    public final void drawByte(Graphics g, byte b, int x, int y, int alignFlags, int pageIdx, int charIndex) {
        int glyphW = this.glyphWidths[pageIdx];
        int glyphH = this.glyphHeights[pageIdx];
        if ((alignFlags & 0x1) == 1) {
            x -= glyphW / 2;
        } else if ((alignFlags & 0x8) == 8) {
            x -= glyphW;
        }
        if ((alignFlags & 0x2) == 2) {
            y -= glyphH / 2;
        } else if ((alignFlags & 0x20) == 32) {
            y -= glyphH;
        }
        int code = b & 0xFF;
        int spriteIdx = code - 32;
        if (code >= 128) {
            spriteIdx -= 32;
        }
        int col = spriteIdx % 32;
        int row = spriteIdx / 32;
        if (spriteIdx >= 0 && spriteIdx < 192) {
            g.setClip(x + glyphW * charIndex, y, glyphW, glyphH);
            g.drawImage(this.pageImages[pageIdx], x + glyphW * charIndex - col * glyphW, y - row * glyphH, 20);
        }
    }

    /**
     * Any exception from drawImage, such as one for a null image, is swallowed and nothing is
     * drawn.
     */
    public static void drawImageSafe(Graphics g, Image img, int x, int y, int anchor) {
        try {
            g.drawImage(img, x, y, anchor);
        } catch (Exception ex) {
        }
    }

    /**
     * Decodes "/baseName.png" on every call without keeping the image; a missing or undecodable
     * file draws nothing.
     */
    public static void drawPng(Graphics g, String baseName, int x, int y, int anchor) {
        try {
            Image img = Image.createImage(new StringBuffer("/").append(baseName).append(".png").toString());
            g.drawImage(img, x, y, anchor);
        } catch (Exception ex) {
        }
    }

    /**
     * drawRect covers width + 1 by height + 1 pixels, so passing w - 1 and h - 1 makes the outline
     * exactly w by h.
     */
    public static void drawRectOutline(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void fillRectColor(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static void setClipRect(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    /**
     * With a palette set, the entry is first copied out so recolorPalette edits the copy and
     * rawData stays unchanged; otherwise the image is decoded straight from the archive slice. Any
     * failure returns null.
     */
    public final Image createImage(int imageIdx) {
        Image img = null;
        try {
            if (this.paletteSize > 0) {
                byte[] pngData = this.extractRow(imageIdx);
                this.recolorPalette(pngData);
                try {
                    img = Image.createImage(pngData, 0, pngData.length);
                } catch (Exception ex) {
                }
            } else {
                img = Image.createImage(this.rawData, this.dataOffsets[imageIdx], this.dataSizes[imageIdx]);
            }
        } catch (Exception ex) {
        }
        return img;
    }

    /**
     * Copies an archive entry into a text row and readies it for parsing: length set, 0 terminator
     * written, line count refreshed and cursor at 0. Needs loadArchive first and a row at least
     * one byte longer than the entry.
     */
    public final void copyRow(int sourceIdx, int targetIdx) {
        System.arraycopy(this.rawData, this.dataOffsets[sourceIdx], this.rows[targetIdx], 0, this.dataSizes[sourceIdx]);
        this.rowLengths[targetIdx] = this.dataSizes[sourceIdx];
        this.rows[targetIdx][this.rowLengths[targetIdx]] = 0;
        this.countLines(targetIdx);
        this.cursors[targetIdx] = 0;
    }

    private byte[] extractRow(int idx) {
        byte[] chunk = new byte[this.dataSizes[idx]];
        System.arraycopy(this.rawData, this.dataOffsets[idx], chunk, 0, this.dataSizes[idx]);
        return chunk;
    }

    /**
     * Loads baseName.mgd, draws one entry and releases the archive, so an archive loaded before
     * this call is also gone afterwards.
     */
    public final void drawResourcePage(Graphics g, String baseName, int imageIdx, int x, int y, int anchor) {
        this.loadArchive(new StringBuffer(String.valueOf(baseName)).append(".mgd").toString());
        try {
            g.drawImage(this.createImage(imageIdx), x, y, anchor);
        } catch (Exception ex) {
        }
        this.release();
    }

    /**
     * The archive starts with a little-endian entry count, then 8 bytes per entry: size, then
     * offset from the start of the file. With count 2 the sizes are read at 4 and 12 and the
     * offsets at 8 and 16.
     */
    public final int loadArchive(String archivePath) {
        this.rawData = this.readResource(archivePath);
        int count = readIntLE(this.rawData, 0);
        this.dataSizes = new int[count];
        this.dataOffsets = new int[count];
        for (int i = 0; i < count; i++) {
            this.dataSizes[i] = readIntLE(this.rawData, 4 + i * 8);
            this.dataOffsets[i] = readIntLE(this.rawData, 8 + i * 8);
        }
        return count;
    }

    public final void clearImages(int startIdx, int count) {
        for (int i = 0; i < count; i++) {
            this.images[startIdx + i] = null;
        }
    }

    /**
     * After this, createImage and copyRow cannot be used until loadArchive runs again.
     */
    public final void release() {
        this.rawData = null;
        this.dataSizes = null;
        this.dataOffsets = null;
    }

    /**
     * Bytes 0x02 0x01 0x00 0x00 give 258.
     */
    private static int readIntLE(byte[] data, int offset) {
        int result = 0;
        result  = ((data[offset + 3] & 255) << 24);
        result += ((data[offset + 2] & 255) << 16);
        result += ((data[offset + 1] & 255) <<  8);
        result += ( data[offset    ] & 255);
        return result;
    }

    /**
     * PNG chunks are a 4-byte big-endian length, a 4-byte type, the data and a CRC over type and
     * data. The length just before "PLTE" divided by 3 gives the entry count, and each 3-byte RGB
     * entry equal to a key takes the first matching colour. After the loop pltePos sits on the
     * chunk's CRC, which is recomputed over the type and the entries so the edited chunk still
     * carries a matching CRC.
     */
    private void recolorPalette(byte[] pngData) {
        int pltePos = this.indexOfTag(pngData, "PLTE");
        int entryCount = readIntBE(pngData, pltePos - 4) / 3;
        pltePos += 4;
        for (int i = 0; i < entryCount; i++) {
            // Reads four bytes and shifts out the last, leaving the entry as 0xRRGGBB.
            int rgb = readIntBE(pngData, pltePos) >>> 8;
            for (int j = 0; j < this.paletteSize; j++) {
                if (rgb == this.paletteKeys[j]) {
                    pngData[pltePos] = (byte) (this.paletteColors[j] >>> 16 & 255);
                    pngData[pltePos + 1] = (byte) (this.paletteColors[j] >>> 8 & 255);
                    pngData[pltePos + 2] = (byte) (this.paletteColors[j] & 255);
                    break;
                }
            }
            pltePos += 3;
        }
        writeIntBE(pngData, pltePos, this.computeCrc(pngData, pltePos - entryCount * 3 - 4, entryCount * 3 + 4));
    }

    private static int readIntBE(byte[] data, int offset) {
        int result = 0;
        result  = ((data[offset] & 255) << 24);
        result += ((data[offset + 1] & 255) << 16);
        result += ((data[offset + 2] & 255) <<  8);
        result += ( data[offset + 3] & 255);
        return result;
    }

    private static void writeIntBE(byte[] data, int offset, int value) {
        data[offset + 3] = (byte) (value & 255);
        data[offset + 2] = (byte) (value >> 8 & 255);
        data[offset + 1] = (byte) (value >> 16 & 255);
        data[offset + 0] = (byte) (value >> 24 & 255);
    }

    /**
     * Returns the first place the tag bytes occur anywhere in the data, not only at chunk
     * boundaries.
     */
    private int indexOfTag(byte[] data, String tag) {
        return indexOfBytes(data, tag.getBytes());
    }

    private static int indexOfBytes(byte[] data, byte[] tag) {
        for (int i = 0; i < data.length; i++) {
            int j = 0;
            while (data[i + j] == tag[j]) {
                j++;
                if (j == tag.length) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Table-driven CRC that folds in one byte at a time, looking up the low byte and shifting the
     * register right by 8.
     */
    private int updateCrc(int crc, byte[] data, int offset, int len) {
        int c = crc;
        for (int i = 0; i < len; i++) {
            c = this.crcTable[(c ^ data[i + offset]) & 255] ^ c >>> 8;
        }
        return c;
    }

    /**
     * Starting from all ones and complementing the result is the CRC-32 convention PNG uses for
     * chunk CRCs.
     */
    private int computeCrc(byte[] data, int offset, int len) {
        return ~this.updateCrc(-1, data, offset, len);
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }

    public final void setMarker(char marker) {
        this.markerEnabled = true;
        this.markerChar = marker;
    }

    /**
     * Rounds up: 7 lines at 3 per page give 2 + 1 = 3 pages. The argument, not the linesPerPage
     * field, sets the page size.
     */
    public final int pageCount(int linesPerPage) {
        if (this.wrappedLines == null) {
            return 0;
        }
        return this.lineTotal / linesPerPage + (this.lineTotal % linesPerPage > 0 ? 1 : 0);
    }

    /**
     * Example: a 120 by 100 area with 8 by 10 glyphs and a gap of 2 gives 15 glyphs per line and 8
     * lines per page. splitLines runs twice, first counting lines to size wrappedLines, then
     * filling it, so both passes must take the same branches.
     */
    public final byte[][] wrapText(byte[] text, int clipW, int clipH, int glyphW, int glyphH, int lineGap) {
        this.linesPerPage = clipH / (glyphH + lineGap);
        this.maxLineWidth = clipW / glyphW;
        this.lineTotal = this.splitLines(text, false);
        if (this.wrappedLines != null) {
            this.wrappedLines = null;
        }
        this.wrappedLines = new byte[this.lineTotal][];
        this.splitLines(text, true);
        return this.wrappedLines;
    }

    /**
     * Breaks text at spaces into lines of at most maxLineWidth bytes; a stored line can keep the
     * trailing space of its last word. With width 10, "ab cde fghij" gives "ab cde " (adding fghij
     * would reach 12) and then "fghij". Count mode returns the line count; store mode fills
     * wrappedLines.
     */
    private int splitLines(byte[] text, boolean storeMode) {
        int pos = 0;
        int lineLen = 0;
        int lineIdx = 0;
        int result = 0;
        int tokenLen = 0;
        int textLen = text.length;
        // The <= lets an empty token at the very end be measured, so text ending in a space still
        // closes its last line.
        while (pos <= textLen) {
            tokenLen = this.measureToken(text, pos);
            boolean isMarker = false;
            if (tokenLen >= 10000) {
                isMarker = true;
            }
            // A token ended by the marker that fits closes the line with it, and pos skips the
            // marker byte.
            if (isMarker && lineLen + (tokenLen - 10000) <= this.maxLineWidth) {
                tokenLen -= 10000;
                // When the marker token is empty and the line count is already a non-zero multiple
                // of linesPerPage, the line is neither counted nor stored in either pass, so such
                // a line never opens a page.
                if (!storeMode || (lineIdx != 0 && lineIdx % this.linesPerPage == 0 && tokenLen == 0)) {
                    if (result == 0 || result % this.linesPerPage != 0 || tokenLen != 0) {
                        result++;
                    }
                } else {
                    this.wrappedLines[lineIdx] = new byte[lineLen + tokenLen];
                    System.arraycopy(text, pos - lineLen, this.wrappedLines[lineIdx++], 0, lineLen + tokenLen);
                }
                pos = pos + tokenLen + 1;
                lineLen = 0;
                continue;
            }
            int adjustedLen = tokenLen;
            if (adjustedLen >= 10000) {
                adjustedLen -= 10000;
            }
            // A word longer than a whole line at the start of a line keeps only its first
            // maxLineWidth bytes; pos jumps past the whole word, so its remaining bytes are not
            // placed on any line.
            if (adjustedLen > this.maxLineWidth && lineLen == 0) {
                adjustedLen = tokenLen;
                if (adjustedLen >= 10000) {
                    adjustedLen -= 10000;
                }
                if (storeMode) {
                    this.wrappedLines[lineIdx] = new byte[this.maxLineWidth];
                    System.arraycopy(text, pos, this.wrappedLines[lineIdx++], 0, this.maxLineWidth);
                } else {
                    result++;
                }
                pos = pos + adjustedLen + 1;
                lineLen = 0;
                continue;
            }
            // The word does not fit, so the line so far is emitted and pos stays put, letting the
            // same word be measured again on an empty line; a marker token that did not fit still
            // carries its 10000 flag and always lands here.
            if (lineLen + tokenLen > this.maxLineWidth) {
                if (storeMode) {
                    this.wrappedLines[lineIdx] = new byte[lineLen];
                    System.arraycopy(text, pos - lineLen, this.wrappedLines[lineIdx++], 0, lineLen);
                } else {
                    result++;
                }
                lineLen = 0;
                continue;
            }
            // A line also ends when the word fills it exactly or leaves one free cell, which could
            // only hold the following space, or when the word reaches the end of the text.
            if (lineLen + tokenLen == this.maxLineWidth || lineLen + tokenLen + 1 == this.maxLineWidth || pos + tokenLen >= textLen) {
                if (storeMode) {
                    this.wrappedLines[lineIdx] = new byte[lineLen + tokenLen];
                    System.arraycopy(text, pos - lineLen, this.wrappedLines[lineIdx++], 0, lineLen + tokenLen);
                } else {
                    result++;
                }
                pos = pos + tokenLen + 1;
                lineLen = 0;
            } else {
                pos = pos + tokenLen + 1;
                lineLen = lineLen + tokenLen + 1;
            }
        }
        return result;
    }

    /**
     * Returns the bytes from start up to the next space or the end; a marker byte ends the token
     * early and adds 10000 to the length as a flag, with the marker itself not counted. At the end
     * of the text it returns the plain length, 0 when start is already there.
     */
    private int measureToken(byte[] text, int start) {
        int pos = start;
        boolean first = true;
        while (first) {
            if (pos >= text.length) {
                return pos - start;
            }
            if (text[pos] == ' ') {
                first = false;
            } else {
                if (this.markerEnabled && text[pos] == this.markerChar) {
                    return pos - start + 10000;
                }
                pos++;
            }
        }
        return pos - start;
    }
}
