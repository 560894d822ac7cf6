package unnamed;

/**
 * Implementations can be linked one after another through setNext.
 */
public interface Command {
    byte getKind();

    void setNext(Command next);

    byte getSize();

    short getWeight();
}
