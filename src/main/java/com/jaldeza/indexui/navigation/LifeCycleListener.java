/*
 * Logs the start and end of each JSF lifecycle phase at debug level and does nothing else.
 */
package com.jaldeza.indexui.navigation;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LifeCycleListener implements PhaseListener {

    private static final long serialVersionUID = -2400651520990272924L;

    static final Logger LOGGER = LoggerFactory.getLogger(LifeCycleListener.class);

    public void afterPhase(PhaseEvent event) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("END PHASE " + event.getPhaseId());
        }
    }

    public void beforePhase(PhaseEvent event) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("START PHASE " + event.getPhaseId());
        }
    }

    /**
     * ANY_PHASE makes JSF call beforePhase and afterPhase around every phase, not around one
     * chosen phase.
     */
    public PhaseId getPhaseId() {
        return PhaseId.ANY_PHASE;
    }

}
