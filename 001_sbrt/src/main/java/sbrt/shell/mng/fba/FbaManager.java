package sbrt.shell.mng.fba;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sbrt.kernel.fba.ChemRxn;
import sbrt.kernel.fba.Fluxome;
import sbrt.kernel.fba.IrrevRxnFluxome;
import sbrt.kernel.fba.IrrevRxnFluxomeV1;
import sbrt.kernel.fba.MixedFluxome;
import sbrt.kernel.fba.MixedFluxomeV1;
import sbrt.kernel.math.LinearComb;
import sbrt.kernel.utilities.And;
import sbrt.kernel.utilities.Or;
import sbrt.kernel.utilities.UnmodifiableSet;
import sbrt.shell.ApplicationException;
import sbrt.shell.io.FileFormat;
import sbrt.shell.io.MapOutputFile;
import sbrt.shell.io.RomiFile;
import sbrt.shell.io.RomoFile;
import sbrt.shell.mng.AbstractProcessManager;
import sbrt.shell.mng.KernelProcessManager;
import sbrt.shell.mng.ManagerInput;
import sbrt.shell.mng.geom.CdHarManager;
import sbrt.shell.text.BoolRelFormatV1;
import sbrt.shell.text.EqualsMapFormatV1;
import sbrt.shell.text.MapFormat;
import sbrt.shell.text.chem.CatalystFormatV1;
import sbrt.shell.text.chem.RxnNameFormatV1;
import sbrt.shell.text.fba.FluxVectorFormatV1;
import sbrt.shell.text.fba.IrfFormatV1;
import sbrt.shell.text.fba.MixedFluxomeFormatV1;
import sbrt.shell.text.fba.RxnNameExprFormat;
import sbrt.shell.text.fba.RxnNameExprFormatV1;
import sbrt.shell.text.fba.RxnNameSetFormatV1;

/**
 * Base for the flux balance managers: reads the reaction network, the optional reaction-catalyst
 * rules and the constraint tolerance, and builds the reaction-name formats and files the managers
 * share.
 */
public abstract class FbaManager extends AbstractProcessManager
	implements KernelProcessManager<String, String> {

    /**
     * The keyword is {@value} .
     */
    public static final String REACTION_FILE = "Reaction File";

    /**
     * The keyword is {@value} .
     */
    public static final String REACTION_CATALYST_FILE = "Reaction-Catalyst File";

    /**
     * The keywords the helpers here read besides those a manager requires: the reaction-catalyst
     * file that getMixedFluxome reads when given.
     */
    public static final UnmodifiableSet<String> optionalKeywords;

    static {
	Set<String> s = new TreeSet<String>();
	s.add(REACTION_CATALYST_FILE);
	optionalKeywords = new UnmodifiableSet<String>(s);
    }

    /**
     * Reads the Reaction File (reactions with -->, <==> and Surroundings) and, when given, the
     * Reaction-Catalyst File (lines such as {@code R1 = G1 & G2 | G3}).
     */
    public static MixedFluxome getMixedFluxome(
	    final ManagerInput<String, String> input, final PrintWriter out) {
	Map<String, ChemRxn> rxns =
		readMap(input.getRequiredValue(REACTION_FILE), new MixedFluxomeFormatV1(), out);

	Map<String, Or<And<String>>> catalysts = Collections.emptyMap();
	String catFileName = input.getOptionalValue(REACTION_CATALYST_FILE);
	if (catFileName != null) {
	    MapFormat<String, Or<And<String>>> format =
		    new EqualsMapFormatV1<String, Or<And<String>>>(new RxnNameFormatV1(),
			    new BoolRelFormatV1<String>(new CatalystFormatV1()));
	    catalysts = readMap(catFileName, format, out);
	}

	try {
	    return new MixedFluxomeV1(rxns, catalysts);
	} catch (IllegalArgumentException e) {
	    // A catalyst rule for a reaction that is not an internal one of the network.
	    String message = "An error occurred while reading the file '" + catFileName
		    + "'. " + e.getMessage();
	    throw new ApplicationException(message, e);
	}
    }

    /**
     * Reads the Reaction File as a file of irreversible reactions (--> and Surroundings only).
     */
    public static IrrevRxnFluxome getIrrevRxnFluxome(
	    final ManagerInput<String, String> input, final PrintWriter out) {
	return new IrrevRxnFluxomeV1(
		readMap(input.getRequiredValue(REACTION_FILE), new IrfFormatV1(), out));
    }

    /**
     * Reads the whole map of a file, between "Reading '...' ... " and "DONE".
     */
    private static <V> Map<String, V> readMap(final String fileName,
	    final MapFormat<String, V> format, final PrintWriter out) {
	out.print("Reading '" + fileName + "' ... ");
	out.flush();
	RomiFile<String, V> file = new RomiFile<String, V>(fileName, format);
	Map<String, V> map;
	try {
	    map = file.getMap();
	} finally {
	    file.close();
	}
	out.println("DONE");
	return map;
    }

    public static void printFluxomeInfo(final Fluxome fluxome, final PrintWriter out) {
	out.println();
	out.println("Number of chemical species: " + fluxome.species());
	out.println("Number of chemical reactions: " + fluxome.rxns());
	out.println("Number of internal reactions: " + fluxome.internalRxns());
	out.println("Number of exchange reactions: " + fluxome.exchangeRxns());
	out.println("Number of added constraints: " + fluxome.addedConstraints());
	out.println();
    }

    /**
     * The optional Constraint Tolerance, read as the polytope sampler reads it.
     */
    public static double getConstraintTolerance(
	    final ManagerInput<String, String> input, final PrintWriter out) {
	return CdHarManager.getConstraintTolerance(input, out);
    }

    /**
     * The reactions named by Data Headers (All_Reactions stands for all), or all reactions when
     * the keyword is absent.
     */
    public static Set<String> getRxnNameHeaders(
	    final ManagerInput<String, String> input, final Fluxome fluxome) {
	String headers = input.getOptionalValue(DATA_HEADERS);
	if (headers == null) {
	    return fluxome.getRxnNames();
	}
	return new RxnNameSetFormatV1(fluxome).parse(headers);
    }

    public static RxnNameExprFormat<LinearComb<String>, String> getRxnNameExprFormat(
	    final Fluxome fluxome) {
	return new RxnNameExprFormatV1(fluxome);
    }

    /**
     * One {@code reaction = flux} line a reaction named in headers, or a line for every entry of
     * the vector when headers is null.
     */
    public static MapOutputFile<String, Double> getSingleFluxVectorOutputFile(
	    final String fileName, final FileFormat format, final Set<String> headers,
	    final Fluxome fluxome) {
	return new RomoFile<String, Double>(fileName, format, headers,
		new FluxVectorFormatV1(fluxome));
    }
}
