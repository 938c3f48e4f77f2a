/**
 * A monster of Monster.data as the battle meets it.
 */
public final class Battle {
    /**
     * Every field is public and unchecked, so any int, negative included, can be stored.
     */
    public int n;
    public int hp;
    public int atk;
    public int def;
    public int no;
    public int ag;
    public int dexterity;

    /**
     * Leaves every field at Java's int default of zero until it is assigned directly.
     */
    public Battle() {
    }

    /**
     * Parameters follow field order, so two swapped int arguments still compile.
     */
    public Battle(int n, int hp, int atk, int def, int no, int ag, int dexterity) {
        this.n = n;
        this.hp = hp;
        this.atk = atk;
        this.def = def;
        this.no = no;
        this.ag = ag;
        this.dexterity = dexterity;
    }
}
