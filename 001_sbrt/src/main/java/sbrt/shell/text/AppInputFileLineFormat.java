package sbrt.shell.text;

/**
 * <p>Format of the lines of an application input file: a tag on the left side
 * of the entry delimiter and its setting on the right side.</p>
 */
public interface AppInputFileLineFormat extends MapFormat<String, String> {
}
