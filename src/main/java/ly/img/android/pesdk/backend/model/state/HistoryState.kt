/*
 * Keeps, for each level, a list of snapshots (each a map from settings class to its save state)
 * and a current position; savedStates holds the latest saved value of each class. On a level's
 * first save, saveStep builds a base snapshot from savedStates. It then trims any steps that could
 * be redone, appends the current snapshot and moves the position to it. undo and redo move the
 * position and revert the handler's settings models to that snapshot. The public mutators are
 * synchronized on the instance, and so is the HISTORY_CREATED listener, so they all share one
 * lock.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateChangeListener
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Undo and redo. Each history level (0 for the editor, higher ones for a tool's own steps) keeps a
 * list of snapshots of the settings and a position in it; [undo] and [redo] move the position and
 * put the settings of that snapshot back.
 */
class HistoryState : ImglyState() {

    /** A picture of the saved settings: for each settings class, its saved values. */
    class Snapshot : HashMap<Class<*>, Settings.SaveState>()

    /** The last saved values of each settings class, the base of a level's first step. */
    class SavedStates {
        @JvmField
        val entries = HashMap<Class<*>, Settings.SaveState>()
    }

    /**
     * Maps each level to its steps; index 0 of a level is its base, so a level with one step has
     * nothing to undo.
     */
    @JvmField
    val historyLevels = HashMap<Int, ArrayList<Snapshot>>()

    /**
     * Maps each level to the index of its current step; a level missing from the map reads as 0.
     */
    @JvmField
    val historyPositions = HashMap<Int, Int>()

    @JvmField
    val savedStates = SavedStates()

    /**
     * When the history is made anew (a new source was loaded), the settings as they are now
     * become the state undo goes back to.
     */
    private val historyCreatedListener = StateChangeListener { event ->
        if (event == HISTORY_CREATED) {
            // Locks the same monitor as the @Synchronized methods, since this here refers to the
            // HistoryState.
            synchronized(this) {
                // Once savedStates holds any entry, later HISTORY_CREATED events, including those
                // sent by saveStep, record nothing more.
                if (savedStates.entries.isEmpty()) {
                    for (settings in savedSettings()) recordInitialState(settings)
                }
            }
        }
    }

    /**
     * Level 0 exists from the start with position 0; other levels are created on first use by
     * level().
     */
    init {
        historyLevels[0] = ArrayList()
        historyPositions[0] = 0
        addCallback(historyCreatedListener)
    }

    /**
     * Creates and stores an empty list for an unknown level, so even hasRedoState on a new level
     * adds it to the map.
     */
    private fun level(level: Int): ArrayList<Snapshot> = historyLevels.getOrPut(level) { ArrayList() }

    private fun position(level: Int): Int = historyPositions[level] ?: 0

    /**
     * Keeps the values [settings] start with, the state undo goes back to.
     */
    @Synchronized
    fun recordInitialState(settings: Settings<*>) {
        // The first value recorded for a class wins; later calls for that class change nothing
        // until saveStep or revert overwrite the entry.
        if (settings.isSaveAllowed() && !savedStates.entries.containsKey(settings.javaClass)) {
            savedStates.entries[settings.javaClass] = settings.createSaveState()
        }
    }

    private fun savedSettings(): List<Settings<*>> {
        // Without a handler the list is empty, so a first save adds only an empty base step: the
        // empty snapshot equals that base and nothing more is appended.
        val handler = handler ?: return emptyList()
        return handler.settingsMap.values.filterIsInstance<Settings<*>>().filter { it.isSaveAllowed() }
    }

    /**
     * Saves the current settings as a new step of [level], dropping the steps that could be
     * redone. [settingsClass] names the settings that changed; null saves all of them.
     */
    @Synchronized
    fun save(level: Int, settingsClass: Class<out Settings<*>>?) =
        saveStep(level) { settingsClass == null || settingsClass.isInstance(it) }

    /** Saves the current settings as one new step of [level] for a tool that records several [settingsClasses]. */
    @Synchronized
    fun save(level: Int, settingsClasses: Array<out Class<out Settings<*>>>) =
        saveStep(level) { settings -> settingsClasses.any { it.isInstance(settings) } }

    /**
     * Example: level 0 holds [base, A, B] at position 1 after an undo. A save that differs from A
     * drops B, appends C and sets the position to 2, so redo is gone and undo leads back to A.
     */
    private fun saveStep(level: Int, isChanged: (Settings<*>) -> Boolean) {
        val steps = level(level)
        val settingsList = savedSettings()
        // The base holds the values from before this level's first change, taken from savedStates
        // where present, so undoing to position 0 restores them.
        if (steps.isEmpty()) {
            val base = Snapshot()
            for (settings in settingsList) {
                base[settings.javaClass] = savedStates.entries[settings.javaClass] ?: settings.createSaveState()
            }
            steps.add(base)
        }
        val snapshot = Snapshot()
        for (settings in settingsList) {
            snapshot[settings.javaClass] = settings.createSaveState()
        }
        // Nothing changed since the current step: no new step, and the steps to redo stay.
        if (snapshot == steps[position(level)]) return
        // Drops every step after the current one: with 4 steps at position 1, steps 3 and 2 are
        // removed.
        while (steps.size > position(level) + 1) {
            steps.removeAt(steps.size - 1)
        }
        // Only the changed classes move their saved value forward; the rest keep the value they
        // had, which a level's base is later built from.
        for (settings in settingsList) {
            if (isChanged(settings)) {
                savedStates.entries[settings.javaClass] = snapshot[settings.javaClass]!!
            }
        }
        steps.add(snapshot)
        // The new step becomes current, so hasUndoState turns true and hasRedoState false.
        historyPositions[level] = steps.size - 1
        dispatchEvent(HISTORY_CREATED, false)
    }

    /**
     * Position 0 is the base, so undo is possible from position 1 on.
     */
    fun hasUndoState(level: Int): Boolean = position(level) > 0

    /**
     * Also creates the level if it is missing; an empty level gives false because its size minus
     * one is -1.
     */
    fun hasRedoState(level: Int): Boolean = position(level) < level(level).size - 1

    /**
     * A level counts as changed while it is past its base, so undoing back to the base reports no
     * changes even while steps remain to redo.
     */
    fun hasChanges(level: Int): Boolean = hasUndoState(level)

    /**
     * Goes one step back in [level].
     */
    @Synchronized
    fun undo(level: Int) {
        if (hasUndoState(level)) {
            val position = position(level) - 1
            historyPositions[level] = position
            // Reverts to the step before the old position; from position 1 this is the base.
            revert(level(level)[position])
            dispatchEvent(UNDO, false)
        }
    }

    /**
     * Goes one step forward in [level].
     */
    @Synchronized
    fun redo(level: Int) {
        if (hasRedoState(level)) {
            val position = position(level) + 1
            historyPositions[level] = position
            revert(level(level)[position])
            dispatchEvent(REDO, false)
        }
    }

    /**
     * Restores each class in the snapshot through the handler's model and stores that value in
     * savedStates, so a base built later starts from the restored values.
     */
    private fun revert(snapshot: Snapshot) {
        // Without a handler nothing is restored, though undo and redo still move the position and
        // send their event.
        val handler: StateHandler = handler ?: return
        for ((type, state) in snapshot) {
            @Suppress("UNCHECKED_CAST")
            val settings = handler.getSettingsModel(type as Class<Settings<*>>)
            settings.revertState(state)
            savedStates.entries[type] = state
        }
    }

    companion object {
        const val UNDO = "HistoryState.UNDO"
        const val REDO = "HistoryState.REDO"
        const val HISTORY_CREATED = "HistoryState.HISTORY_CREATED"
    }
}
