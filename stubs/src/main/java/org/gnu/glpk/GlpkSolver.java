/*
 * Stands in for org.gnu.glpk.GlpkSolver, the problem class of the old GLPK for Java binding, which
 * no registry serves. Each member hands on to real GLPK through org.gnu.glpk.GLPK of Debian's
 * libglpk-java. Bound types, directions and statuses keep the old binding's numbers.
 */
package org.gnu.glpk;

public class GlpkSolver {

    // old bound types: free, lower, upper, double, fixed
    private static final int[] BOUND_TYPES = { GLPKConstants.GLP_FR, GLPKConstants.GLP_LO,
            GLPKConstants.GLP_UP, GLPKConstants.GLP_DB, GLPKConstants.GLP_FX };
    // old statuses 180-185: optimal, feasible, infeasible, no feasible, unbounded, undefined
    private static final int[] STATUSES = { GLPKConstants.GLP_OPT, GLPKConstants.GLP_FEAS,
            GLPKConstants.GLP_INFEAS, GLPKConstants.GLP_NOFEAS, GLPKConstants.GLP_UNBND,
            GLPKConstants.GLP_UNDEF };

    private final glp_prob problem = GLPK.glp_create_prob();

    public void enablePrints(boolean on) {
        GLPK.glp_term_out(on ? GLPKConstants.GLP_ON : GLPKConstants.GLP_OFF);
    }

    public int addRows(int n) {
        return GLPK.glp_add_rows(problem, n);
    }

    public int addCols(int n) {
        return GLPK.glp_add_cols(problem, n);
    }

    public void setRowBnds(int i, int type, double lb, double ub) {
        GLPK.glp_set_row_bnds(problem, i, boundType(type), lb, ub);
    }

    public void setColBnds(int j, int type, double lb, double ub) {
        GLPK.glp_set_col_bnds(problem, j, boundType(type), lb, ub);
    }

    /** Sets column j to the len entries in slots 1..len of ind and val. */
    public void setMatCol(int j, int len, int[] ind, double[] val) {
        SWIGTYPE_p_int nativeInd = GLPK.new_intArray(len + 1);
        SWIGTYPE_p_double nativeVal = GLPK.new_doubleArray(len + 1);
        for (int k = 1; k <= len; k++) {
            GLPK.intArray_setitem(nativeInd, k, ind[k]);
            GLPK.doubleArray_setitem(nativeVal, k, val[k]);
        }
        GLPK.glp_set_mat_col(problem, j, len, nativeInd, nativeVal);
        GLPK.delete_intArray(nativeInd);
        GLPK.delete_doubleArray(nativeVal);
    }

    /** Writes the entries of column j into slots 1..len of ind and val and returns len. */
    public int getMatCol(int j, int[] ind, double[] val) {
        int size = GLPK.glp_get_num_rows(problem) + 1;
        SWIGTYPE_p_int nativeInd = GLPK.new_intArray(size);
        SWIGTYPE_p_double nativeVal = GLPK.new_doubleArray(size);
        int len = GLPK.glp_get_mat_col(problem, j, nativeInd, nativeVal);
        for (int k = 1; k <= len; k++) {
            ind[k] = GLPK.intArray_getitem(nativeInd, k);
            val[k] = GLPK.doubleArray_getitem(nativeVal, k);
        }
        GLPK.delete_intArray(nativeInd);
        GLPK.delete_doubleArray(nativeVal);
        return len;
    }

    public void setObjCoef(int j, double c) {
        GLPK.glp_set_obj_coef(problem, j, c);
    }

    /** 120 minimizes, 121 maximizes. */
    public void setObjDir(int dir) {
        GLPK.glp_set_obj_dir(problem, dir == 121 ? GLPKConstants.GLP_MAX : GLPKConstants.GLP_MIN);
    }

    /**
     * Runs the simplex method on the equilibration-scaled problem (rows as steep as Initial
     * Point's need the scaling), and returns GLPK's own return code (0 when it ran to the end).
     */
    public int simplex() {
        glp_smcp parm = new glp_smcp();
        GLPK.glp_init_smcp(parm);
        GLPK.glp_scale_prob(problem, GLPK.GLP_SF_EQ);
        return GLPK.glp_simplex(problem, parm);
    }

    /** Returns the old status number 180-185 of GLPK's status. */
    public int getStatus() {
        int status = GLPK.glp_get_status(problem);
        for (int k = 0; k < STATUSES.length; k++) {
            if (STATUSES[k] == status) {
                return 180 + k;
            }
        }
        return 185;
    }

    public double getObjVal() {
        return GLPK.glp_get_obj_val(problem);
    }

    public double getColPrim(int j) {
        return GLPK.glp_get_col_prim(problem, j);
    }

    private static int boundType(int oldType) {
        return BOUND_TYPES[oldType - 110];
    }
}
