/*
 * Stands in for ilog.concert.IloObjectiveSense of IBM ILOG CPLEX (Concert Technology), which no
 * registry serves.
 */
package ilog.concert;

public enum IloObjectiveSense {
    Maximize, Minimize
}
