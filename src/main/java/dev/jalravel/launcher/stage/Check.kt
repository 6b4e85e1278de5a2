package dev.jalravel.launcher.stage

/** The stage-readiness checks. */
enum class Check {
    /**
     * StageReadiness.evaluate reports one result per entry, in this same order.
     */
    AudioOutput,
    Volume,
    Network,
    Battery,
    Interruptions,

    /** The sibling Selah app is installed. */
    SelahCue,
}
