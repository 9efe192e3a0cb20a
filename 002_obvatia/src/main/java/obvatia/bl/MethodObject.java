package obvatia.bl;

import obvatia.bl.applicationaccess.PlantProcess;

/**
 * A bean the server creates to run one job (ErpUtils, plant processes). The plant-process scheduler creates the
 * bean of a plant process, initializes it with the plant process and runs it.
 */
public interface MethodObject {

	default void initialize(PlantProcess plantProcess) {
	}

	default void run() throws Exception {
	}
}
