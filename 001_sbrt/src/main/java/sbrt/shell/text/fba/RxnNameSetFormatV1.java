package sbrt.shell.text.fba;

import java.util.LinkedHashSet;
import java.util.Set;

import sbrt.kernel.fba.Fluxome;
import sbrt.shell.text.PipeSetFormat;
import sbrt.shell.text.StringFormat;

/**
 * 
 * A Set format for reaction names, wherein each name is separated by a pipe. When parsing,
 * {@link #ALL_REACTIONS} stands for every reaction of the fluxome.
 *
 */
public final class RxnNameSetFormatV1 implements RxnNameSetFormat {

	public static final String ALL_REACTIONS = "All_Reactions";

	private final RxnNameVerifier rxnNameChecker;
	private final PipeSetFormat<String> setFormat;
	private final PipeSetFormat<String> stringSetFormat;

	public RxnNameSetFormatV1(Fluxome fluxome) {
		this.rxnNameChecker = new RxnNameVerifier(fluxome);
		this.setFormat = new PipeSetFormat<>(rxnNameChecker);
		this.stringSetFormat = new PipeSetFormat<>(new StringFormat());
	}

	@Override
	public Fluxome getFluxome() {
		return rxnNameChecker.getFluxome();
	}

	@Override
	public String format(Set<String> rxnNames) {
		return setFormat.format(rxnNames);
	}

	/**
	 * Names keep their order; All_Reactions adds the fluxome's reactions at its place, and a name
	 * already present stays at its first position.
	 */
	@Override
	public LinkedHashSet<String> parse(String rxnNames) {
		LinkedHashSet<String> set = new LinkedHashSet<>();
		for (String name : stringSetFormat.parse(rxnNames)) {
			if (name.trim().equals(ALL_REACTIONS)) {
				set.addAll(getFluxome().getRxnNames());
			} else {
				set.add(rxnNameChecker.parse(name));
			}
		}
		return set;
	}

}
