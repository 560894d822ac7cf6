package unnamed;

/**
 * Something on the map that can be bumped into: a side (0 actor, 1 object), a type and an id.
 */
public interface Command {
    byte getSide();

    void applyCommand(Command cmd);

    byte getType();

    short getPower();
}
