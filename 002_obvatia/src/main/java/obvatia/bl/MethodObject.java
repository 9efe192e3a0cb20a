package obvatia.bl;

/**
 * A bean the server creates to run one job (ErpUtils, plant processes). No abstract method yet: the plant
 * processes' issue adds {@code default void initialize(PlantProcess)} and {@code default void run()}.
 */
public interface MethodObject {
}
