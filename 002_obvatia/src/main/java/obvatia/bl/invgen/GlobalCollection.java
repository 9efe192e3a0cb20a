package obvatia.bl.invgen;

/** The collections an invoice generator gathers for all its input objects; the direct invoice from delivery notes gathers none. */
public enum GlobalCollection {
}
