/*
 * Lists the five ways a key's change may pass between two storages, each with a short text symbol.
 * It also answers three yes/no questions about direction and strength that callers can ask of any
 * relation.
 */
package com.garlanex.config;

/**
 * How a change of a key in one storage reaches another storage. A hard relation overwrites the
 * other storage's value, a soft one only fills a key the other storage does not have yet. An
 * implication goes from app1 to app2 only; an equivalence goes both ways. A no-implication rule
 * keeps its key in each storage apart.
 */
public enum Relation {
  HARD_IMPLICATION("=>"),
  SOFT_IMPLICATION("->"),
  HARD_EQUIVALENCE("<=>"),
  SOFT_EQUIVALENCE("<->"),
  NO_IMPLICATION("!");

  private final String relationSymbol;

  Relation(String relationSymbol) {
    this.relationSymbol = relationSymbol;
  }

  /**
   * The text form of the relation, fixed per constant in the constructor.
   */
  public String getRelationSymbol() {
    return relationSymbol;
  }

  /**
   * True only for the two one-way relations; both equivalences and NO_IMPLICATION give false.
   */
  public boolean isImplication() {
    return this == HARD_IMPLICATION || this == SOFT_IMPLICATION;
  }

  public boolean isNoImplication() {
    return this == NO_IMPLICATION;
  }

  /**
   * True for HARD_IMPLICATION and HARD_EQUIVALENCE only, so NO_IMPLICATION counts as not hard.
   */
  public boolean isHard() {
    return this == HARD_IMPLICATION || this == HARD_EQUIVALENCE;
  }
}
