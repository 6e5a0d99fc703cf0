package com.dalvalio;

import com.dalvalio.abstractClass.PeriodicEventPubEventTriggerBase;

import java.util.Arrays;
import java.util.List;

/** A platform trigger plug-in: each tick publishes one event per parameter set. */
public class TestTrigger extends PeriodicEventPubEventTriggerBase {
    @Override
    public List<String[]> getParametersList() {
        return Arrays.asList(new String[] { "slot 1" }, new String[] { "slot 2" });
    }
}
