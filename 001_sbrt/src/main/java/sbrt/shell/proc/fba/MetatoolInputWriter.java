package sbrt.shell.proc.fba;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import sbrt.kernel.fba.ChemRxn;
import sbrt.kernel.fba.IrrevRxn;
import sbrt.kernel.fba.IrrevRxnFluxome;
import sbrt.kernel.fba.MixedFluxome;
import sbrt.kernel.fba.RevExchRxn;
import sbrt.kernel.fba.RevRxn;
import sbrt.kernel.fba.SinkRxn;
import sbrt.kernel.fba.SourceRxn;
import sbrt.kernel.math.LinearComb;
import sbrt.shell.io.OutputFile;
import sbrt.shell.text.math.LinearCombFormatV2;

/**
 * Serializes a fluxome into an input file readable by Metatool.
 */
public class MetatoolInputWriter {

    /**
     * This is the only external species. Source and sink reactions are written with it standing
     * for the missing side.
     */
    public static final String SURR = "Surroundings";

    // Used to write stoichiometric expressions
    private final LinearCombFormatV2<String> exprFormat;

    public MetatoolInputWriter() {
        this.exprFormat = LinearCombFormatV2.getBasic();
    }

    /*
     * Writes the fluxome into the specified file in the Metatool format so that
     * it can be processed by Metatool
     */
    public void writeFile(IrrevRxnFluxome fluxome, OutputFile<String> file) {
        // Both overloads write the same five sections in the same order and differ only in the
        // fluxome type.
        Map<String, ChemRxn> rxns = fluxome.getRxns();
        Set<String> species = fluxome.getSpecies();
        writeEnzRev(file, rxns);
        writeEnzIrrev(file, rxns);
        writeMetInt(file, species);
        writeMetExt(file);
        writeCat(file, rxns);
    }

    /**
     * Writes the fluxome into the specified file in the Metatool format so that
     * it can be processed by Metatool
     */
    public void writeFile(MixedFluxome fluxome, OutputFile<String> file) {
        Map<String, ChemRxn> rxns = fluxome.getRxns();
        Set<String> species = fluxome.getSpecies();
        writeEnzRev(file, rxns);
        writeEnzIrrev(file, rxns);
        writeMetInt(file, species);
        writeMetExt(file);
        writeCat(file, rxns);
    }

    // Writes the external species into the file
    private void writeMetExt(OutputFile<String> file) {
        // -METEXT always lists exactly one name, whatever the fluxome contains.
        file.addData("-METEXT");
        file.addData(SURR);
        file.addData("");
    }

    // Writes the internal species into the file
    private void writeMetInt(OutputFile<String> file, Set<String> species) {
        file.addData("-METINT");
        StringBuilder sb = new StringBuilder(1000);
        // Names appear in the set's iteration order, all on a single line.
        Iterator<String> i = species.iterator();
        while (i.hasNext()) {
            sb.append(i.next());
            // Add in the next space if more data exists
            if (i.hasNext()) {
                sb.append(" ");
            }
        }
        file.addData(sb.toString());
        file.addData("");
    }

    // Writes the rxns section into the file
    private void writeCat(OutputFile<String> file, Map<String, ChemRxn> rxns) {
        file.addData("-CAT");
        // Reactions are written one per line in map iteration order, and no blank line follows
        // this last section.
        for (Map.Entry<String, ChemRxn> e : rxns.entrySet()) {
            // Output the reactions
            writeRxn(e.getKey(), e.getValue(), file);
        }
    }

    // Writes the reaction into the file
    private void writeRxn(String id, ChemRxn rxn, OutputFile<String> file) {
        // The first matching type wins. Any ChemRxn that matches none of these types throws
        // IllegalStateException instead of being skipped.
        if (rxn instanceof IrrevRxn) {
            writeRxn(id, (IrrevRxn) rxn, file);
        }
        else if (rxn instanceof RevRxn) {
            writeRxn(id, (RevRxn) rxn, file);
        }
        else if (rxn instanceof SourceRxn) {
            writeRxn(id, (SourceRxn) rxn, file);
        }
        else if (rxn instanceof SinkRxn) {
            writeRxn(id, (SinkRxn) rxn, file);
        }
        else if (rxn instanceof RevExchRxn) {
            writeRxn(id, (RevExchRxn) rxn, file);
        }
        else {
            // Should not be reached
            throw new IllegalStateException();
        }
    }

    // Writes a reversible exchange reaction into the file
    private void writeRxn(String id, RevExchRxn rxn, OutputFile<String> file) {
        // The side that holds species decides the shape. For example, reactants A give "EX1 : A =
        // Surroundings", and empty reactants give "EX1 : Surroundings = B".
        StringBuilder sb = new StringBuilder(100);
        sb.append(id);
        sb.append(" : ");
        // We will distinguish between source rxns and sink rxns by whether the
        // reactants contain any species
        LinearComb<String> reactants = rxn.getReactants();
        // Check if the expression has any variables
        if (reactants.hasVariables()) {
            // This corresponds to a sink reaction
            // Add the reactants
            writeStoichExpr(sb, reactants);
            // Add the separator
            sb.append(" = ");
            // Add the surroundings
            sb.append(SURR);
        }
        else {
            // This corresponds to a source reaction
            // Add the surroundings
            sb.append(SURR);
            // Add the separator
            sb.append(" = ");
            // Add the products
            writeStoichExpr(sb, rxn.getProducts());
        }
        file.addData(sb.toString());
    }

    // Writes a sink reaction into the file
    private void writeRxn(String id, SinkRxn rxn, OutputFile<String> file) {
        StringBuilder sb = new StringBuilder(100);
        sb.append(id);
        sb.append(" : ");
        // Add the reactants
        writeStoichExpr(sb, rxn.getReactants());
        // Add the separator
        sb.append(" = ");
        // Add the surroundings
        sb.append(SURR);
        file.addData(sb.toString());
    }

    // Writes a source reaction into the file
    private void writeRxn(String id, SourceRxn rxn, OutputFile<String> file) {
        StringBuilder sb = new StringBuilder(100);
        sb.append(id);
        sb.append(" : ");
        // Add the surroundings
        sb.append(SURR);
        // Add the separator
        sb.append(" = ");
        // Add the products
        writeStoichExpr(sb, rxn.getProducts());
        file.addData(sb.toString());
    }

    // Writes a reversible reaction into the file
    private void writeRxn(String id, RevRxn rxn, OutputFile<String> file) {
        StringBuilder sb = new StringBuilder(100);
        sb.append(id);
        sb.append(" : ");
        // Add the reactants
        writeStoichExpr(sb, rxn.getReactants());
        // Add the separator
        sb.append(" = ");
        // Add the products
        writeStoichExpr(sb, rxn.getProducts());
        file.addData(sb.toString());
    }

    // Writes an irreversible reaction into the file
    private void writeRxn(String id, IrrevRxn rxn, OutputFile<String> file) {
        StringBuilder sb = new StringBuilder(100);
        sb.append(id);
        sb.append(" : ");
        // Add the reactants
        writeStoichExpr(sb, rxn.getReactants());
        // Add the separator
        sb.append(" = ");
        // Add the products
        writeStoichExpr(sb, rxn.getProducts());
        file.addData(sb.toString());
    }

    // Writes a stoichiometric expression
    private void writeStoichExpr(StringBuilder sb, LinearComb<String> expr) {
        String exprString = exprFormat.format(expr);
        sb.append(exprString);
    }

    // Writes the enzirrev section into the file
    private void writeEnzIrrev(OutputFile<String> file, Map<String, ChemRxn> rxns) {
        file.addData("-ENZIRREV");

        StringBuilder sb = new StringBuilder(5000);
        Iterator<Map.Entry<String, ChemRxn>> i = rxns.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, ChemRxn> e = i.next();
            // Reversible reactions go under -ENZREV instead, so each name lands in exactly one of
            // the two lists.
            if (e.getValue().isReversible()) {
                continue;
            }
            sb.append(e.getKey());
            // Add the delimiter
            if (i.hasNext()) {
                sb.append(" ");
            }
        }
        file.addData(sb.toString());
        file.addData("");
    }

    // Writes the enzrev section into the file
    private void writeEnzRev(OutputFile<String> file, Map<String, ChemRxn> rxns) {
        file.addData("-ENZREV");

        StringBuilder sb = new StringBuilder(5000);
        Iterator<Map.Entry<String, ChemRxn>> i = rxns.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, ChemRxn> e = i.next();
            // This is the mirror of writeEnzIrrev, and together the two cover every reaction in
            // the map.
            if (!e.getValue().isReversible()) {
                continue;
            }
            sb.append(e.getKey());
            // Add the delimiter
            if (i.hasNext()) {
                sb.append(" ");
            }
        }
        file.addData(sb.toString());
        file.addData("");
    }
}
