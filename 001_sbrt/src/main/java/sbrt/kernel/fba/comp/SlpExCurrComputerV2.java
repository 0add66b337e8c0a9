package sbrt.kernel.fba.comp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import sbrt.kernel.fba.IrrevRxnFluxome;
import sbrt.kernel.io.WarningHandlerFactory;
import sbrt.kernel.math.algebra.DoubleMatrix;
import sbrt.kernel.math.algebra.MatrixTransposer;
import sbrt.kernel.math.algebra.RowOrTreeMatrix;
import sbrt.kernel.math.algebra.SmdMatrix;
import sbrt.kernel.math.algebra.SparseDoubleMatrix;
import sbrt.kernel.utilities.MutableProgressMonitor;
import sbrt.kernel.utilities.PercentProgressMonitor;
import sbrt.kernel.utilities.ProgressMonitor;
import sbrt.kernel.utilities.Util;

public class SlpExCurrComputerV2
	implements ExtremeCurrentComputer {
	
	private final PercentProgressMonitor progress = new PercentProgressMonitor();
	
	private static final double zeroCutoff = 1e-90;
	private int indexCount; //used to get unique row indices for the sparse matrix
	private SmdMatrix<Integer, String> tableau;
	private SmdMatrix<Integer, String> nextTableau;
	private Set<String> allColumnIndices;
	
	public ProgressMonitor getProgress() {
		return progress.asUnmodifiable();
	}
	
	public int getTotalOps(IrrevRxnFluxome fluxome) {
		return fluxome.species(); 
	}

	public SparseDoubleMatrix<?,String> getMatrix(IrrevRxnFluxome fluxome) {
		progress.resetCount();
		progress.setTotal(fluxome.species());
		progress.start();
		try {
			SparseDoubleMatrix<?,String> matrix = getMatrix(fluxome, progress);
			progress.complete();
			return matrix;
		} finally {
			progress.stop();
		}
	}


	public SparseDoubleMatrix<?,String> getMatrix(
		IrrevRxnFluxome fluxome,
		MutableProgressMonitor pm
	){
		boolean debug = false;
		if(debug) printInfo(fluxome);
		// Starting at the lowest int gives the counter the whole int range for row indices before
		// getNewIndex throws.
		indexCount = Integer.MIN_VALUE;
		tableau = getInitialTableau(fluxome);
		allColumnIndices = tableau.getColumnIndices();
		// Species are eliminated one column at a time, fewest nonzero entries first; each pass
		// builds nextTableau from the current tableau.
		List<String> species = getOrderedSpecies(fluxome.getSpecies(), tableau);
		for(String m : species) {
			nextTableau = new RowOrTreeMatrix<Integer, String>();
			List<Integer> rowIndices =
				new ArrayList<Integer>(tableau.getRowIndices());
			this.step2(m, rowIndices);
			this.step3(m, rowIndices);
			// Step 4 reads only nextTableau, so the old tableau is dropped before it runs.
			tableau = null;
			rowIndices = null;
			this.step4();
			tableau = nextTableau;
			pm.increment();
		}
		SmdMatrix<Integer, String> temp = tableau;
		tableau = null;
		nextTableau = null;
		allColumnIndices = null;
		// Every species column is zero by now, so removing them leaves only the reaction columns.
		// Each remaining row is a combination of reactions.
		for(String m : species) temp.removeColumn(m);
		return temp;
	}

	private Integer getNewIndex() {
		// The check runs before the increment, so Integer.MAX_VALUE itself is never handed out as
		// an index.
		if(indexCount == Integer.MAX_VALUE) {
			throw new IllegalStateException("arithmetic overflow has occurred");
		}
		Integer index = indexCount++;
		return index;
	}

	private void printInfo(IrrevRxnFluxome fluxome) {
		int nonZeroEntries = 0;
		SparseDoubleMatrix<String,String> s = fluxome.getStoichMatrix();
		for(String rowIndex : s.getRowIndices()) {
			nonZeroEntries += s.getColIndNzEl(rowIndex).size();
		}
		Util.debugPrintln("Unbounded Fluxome Data");
		Util.debugPrintln("Chemical Species = " + fluxome.species());
		Util.debugPrintln("Reactions = " + fluxome.rxns());
		Util.debugPrintln("Non-Zero Entries = " + nonZeroEntries);
	}

	private List<String> getOrderedSpecies(
		Set<String> species,
		final SparseDoubleMatrix<?,?> initialTableau
	) {
		List<String> list = new ArrayList<String>(species);
		// The name sort fixes the order of ties. The stable sort below then orders by count only,
		// so equal counts stay alphabetical.
		Collections.sort(list);
		//stable sort by the number of nonzero entries in each species column
		Collections.sort(list, new Comparator<String>() {
			public int compare(String m1, String m2) {
				// The number of rows with a nonzero entry in this species column. Sizes are never
				// negative, so the subtraction cannot overflow.
				int nz1 = initialTableau.getRowIndNzEl(m1).size();
				int nz2 = initialTableau.getRowIndNzEl(m2).size();
				return nz1 - nz2;
			}
		});
		return list;
	}


	/**
	 * This method sets up the tableau used to find the minimal generating set.
	 * It constructs a matrix with reactions as the row headings and the
	 * stoichiometric coefficients and an identity matrix side-by-side
	 * as the body of the tableau.
	 * The reaction row headings are then replaced by unique integer indices.
	 */
	private SmdMatrix<Integer, String> getInitialTableau(IrrevRxnFluxome fluxome)
	{
		// Each reaction gets its own identity column, named after the reaction. That column
		// records how much of the reaction a combined row uses.
		SmdMatrix<String, String> tableau = new RowOrTreeMatrix<String, String>();
		//insert identity matrix to the left of the stoichiometric coefficients
		for(String rxnName : fluxome.getRxnNames()) {
			tableau.setElement(rxnName, rxnName, 1.0);
		}

		SparseDoubleMatrix<String,String> s = fluxome.getStoichMatrix();
		//transpose matrix
		//insert stoichiometric coefficients to the right of the identity matrix
		SmdMatrix<String, String> sTrans = new RowOrTreeMatrix<String, String>();
		new MatrixTransposer().transpose(s, sTrans);
		tableau.setElements(sTrans);
		return replaceRowIndices(tableau);
	}
	
	/**
	 * Reaction-named rows become fresh integer indices. Rows built in step 3 draw from the same
	 * counter, so indices never clash.
	 */
	private SmdMatrix<Integer,String> replaceRowIndices(SmdMatrix<String,String> m) {
		SmdMatrix<Integer,String> matrix = new RowOrTreeMatrix<Integer,String>();
		Set<String> rowIndices = m.getRowIndices();
		Set<String> colIndices = m.getColumnIndices();
		for(String rowIndex : rowIndices) {
			Integer newIndex = this.getNewIndex();
			for(String columnIndex : colIndices) {
				Double value = ((DoubleMatrix<String,String>) m)
					.getElement(rowIndex, columnIndex);
				matrix.setElement(newIndex, columnIndex, value);
			}
		}
		return matrix;
	}


	/** Step 2 of Null Space Algorithm
	 * Save rows where the column m is zero. 
	 * @param m species column index in the tableau
	 */
	private void step2(String m, List<Integer> allRowIndices) {
		//rows whose element in column m is close to zero are carried over unchanged
		Iterator<Integer> i = allRowIndices.iterator();
		while(i.hasNext()) {
			Integer rowIndex = i.next();
			//m is the column index, so look at the (row,m) element
			Double value = ((DoubleMatrix<Integer, String>) tableau).getElement(rowIndex, m);
			//if element is close to zero
			if(Math.abs(value) < zeroCutoff) { 
				// Removing the row from the tableau and from the index list leaves step 3 only
				// rows with a nonzero entry in column m.
				copyRow(tableau, rowIndex, nextTableau); //take the row entirely
				tableau.removeRow(rowIndex); //remove it from the tableau
				i.remove(); //remove it from the arrayList of row indices
			}
		}
	}

	/**
	 * Step 3 of Null Space Algorithm
	 * Each pair of remaining rows whose elements in column m have opposite
	 * signs is combined into a new row in which column m cancels out.
	 * @param m species column index in the tableau
	 */
	private void step3(String m, List<Integer> rowIndices){
		// Rows whose column m entry has no partner of opposite sign are never copied, so they drop
		// out of the next tableau.
		int size = rowIndices.size();
		for(int i=0; i<size; i++) {
			Integer r1Index = rowIndices.get(i);
			//get element from column m in row r1
			Double r1Element = ((DoubleMatrix<Integer, String>) tableau).getElement(r1Index, m);
			for(int j=i+1; j<size; j++) {
				Integer r2Index = rowIndices.get(j);
				//get element from column m in row r2
				Double r2Element = ((DoubleMatrix<Integer, String>) tableau).getElement(r2Index, m);
				//if the elements have opposite signs
				if(Util.oppositeSign(r1Element, r2Element)) {
					//copy the two rows to newTableau
					copyRow(tableau, r1Index, nextTableau);
					// The copies in nextTableau reuse the source row indices. The originals stay
					// in the tableau, so one row can pair with several others.
					copyRow(tableau, r2Index, nextTableau);
					//multiply row r1 copy by |Tableau_(r2, m)|
					multiplyRow(nextTableau, r1Index, Math.abs(r2Element));
					//multiply row r2 copy by |Tableau_(r1, m)|
					multiplyRow(nextTableau, r2Index, Math.abs(r1Element));
					//add the two rows to get new reaction r-prime
					Integer rPrimeIndex = getNewIndex();
					// Scaling by each other's magnitude cancels column m. For example, entries 2
					// and -3 become 6 and -6 and sum to 0.
					addRows(nextTableau, r1Index, r2Index, rPrimeIndex);
					//remove the two rows just added to newTableau
					nextTableau.removeRow(r1Index);
					nextTableau.removeRow(r2Index);
				}
			}
		}
	}
	
	private void step4() { 
		//remove rows whose nonzero columns contain those of another row
		List<Integer> rowIndices =
			new ArrayList<Integer>(nextTableau.getRowIndices());
		int size = rowIndices.size();
		for(int i=0; i<size; i++) {
			Integer r1Index = rowIndices.get(i);
			//get nonzero entries in row 1
			if(!nextTableau.isRowIndex(r1Index)) continue;
			Set<String> row1ColumnIndices = nextTableau.getColIndNzEl(r1Index);
			for(int j=0; j<size; j++) {
				if(j == i) continue;
				Integer r2Index = rowIndices.get(j);
				if(!nextTableau.isRowIndex(r2Index)) continue;
				//get nonzero entries in row 2
				Set<String> row2ColumnIndices = nextTableau.getColIndNzEl(r2Index);
				//count the zero entries in each row
				int columns = nextTableau.columns();
				int row1ZeroElements = 
					columns - row1ColumnIndices.size();
				int row2ZeroElements = 
					columns - row2ColumnIndices.size();
				// A row with more zeros has fewer nonzeros and cannot contain r1's nonzero
				// columns. This shortcut skips the containsAll call.
				if(row2ZeroElements > row1ZeroElements) continue;
				// When two rows have identical nonzero columns, the one visited first as r1
				// survives.
				if(row2ColumnIndices.containsAll(row1ColumnIndices)) {
					nextTableau.removeRow(r2Index);
				}
			}
		}
	}
	
	/**
	 * Adds rows represented by rowIndex1 and rowIndex2 and posts the results in
	 * row index newRowIndex
	 */
	private void addRows(
		SmdMatrix<Integer, String> m,
		Integer rowIndex1,
		Integer rowIndex2,
		Integer newRowIndex
	) {
		for(String columnIndex : allColumnIndices) {
			double value1 =
				((DoubleMatrix<Integer, String>) m).getElement(rowIndex1, columnIndex);
			double value2 =
				((DoubleMatrix<Integer, String>) m).getElement(rowIndex2, columnIndex);
			double sum = value1 + value2;
			// Sums that fall below the cutoff are stored as exact zeros. Step 2 and step 4 then
			// treat them as zero entries.
			sum = removeError(sum);
			m.setElement(newRowIndex, columnIndex, sum);
		}
	}
	
	private void multiplyRow(
		SmdMatrix<Integer, String> m,
		Integer rowIndex,
		double constant
	) {
		for(String columnIndex : allColumnIndices) {
			double value = 
				((DoubleMatrix<Integer, String>) m).getElement(rowIndex, columnIndex);
			value *= constant;
			value = removeError(value);
			m.setElement(rowIndex, columnIndex, value);
		}
	}
	
  /**
   * Copies row rowIndex of tableau into nextTableau under the same row index.
   */
  private void copyRow(
  	SparseDoubleMatrix<Integer,String> tableau,
  	Integer rowIndex,
  	SmdMatrix<Integer,String> nextTableau
  ) {
  	for(String columnIndex : allColumnIndices) {
  		Double value = tableau.getElement(rowIndex, columnIndex);
  		nextTableau.setElement(rowIndex, columnIndex, value);
  	}
  }
	
	private double removeError(double value) {
		if(Math.abs(value) < zeroCutoff) {
			// Only values that were actually rounded away produce a warning; exact zeros stay
			// silent.
			if(value != 0.0d) {
				String s = new StringBuilder(String.valueOf(value))
					.append(" was considered equal to zero.").toString();
				WarningHandlerFactory.getDefault().warn(s);
			}
			value = 0.0d;
		}
		return value;
	}


}
