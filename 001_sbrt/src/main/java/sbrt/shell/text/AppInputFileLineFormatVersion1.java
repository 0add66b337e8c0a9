/*
 * Reads and writes application-input lines as tag-to-setting pairs. It supplies the
 * AbstractMapFormat hooks with a colon entry format for single lines and pipe-delimited set and
 * list formats for keys and values.
 */
package sbrt.shell.text;

/**
 * <p>
 * Lines have a tag, a colon, and a pipe-separated list of values.
 * </p>
 */
public final class AppInputFileLineFormatVersion1 extends AbstractMapFormat<String, String> implements AppInputFileLineFormat {

	/*-------------------- Objects ---------------------*/
	private final ColonMapEntryFormatV1<String, String> entryFormat;
	private final PipeSetFormat<String> setFormat;
	private final PipeListFormat<String> listFormat;
	
	/*-------------------- Constructors ---------------------*/
	
	public AppInputFileLineFormatVersion1() {
		// A single StringFormat instance serves both the pipe set and the pipe list, so keys and
		// values are formatted and parsed the same way.
		StringFormat f = new StringFormat();
		entryFormat = ColonMapEntryFormatV1.getBasic();
		setFormat = new PipeSetFormat<String>( f );
		listFormat = new PipeListFormat<String>( f );
	}
	
	/*-------------------- Methods ---------------------*/
	@Override
	public ColonMapEntryFormatV1<String, String> getMapEntryFormat() {
		return entryFormat;
	}
	
	@Override
	public PipeSetFormat<String> getSetFormat() {
		return setFormat;
	}
	
	@Override
	public PipeListFormat<String> getListFormat() {
		return listFormat;
	}
}
