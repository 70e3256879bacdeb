/**
 *  mit zlt. bisher maximal max Historiy
 */
public class ConstHistory {
    /**
     * Same ring as CoHistory with 10 slots; it stores the constructions themselves, not copies.
     */
    private DGSConstruction[] storage;
    private int max;// als default 10
    private int p;  // p zeigt auf letzten gueltigen Eintrag
    private int maxused;

    public ConstHistory() {
        max=10; // default
        this.storage = new DGSConstruction[max];
        for (int i = 0; i < max; i++) {
            storage[i] = null;
        }
        p = -1 ; // markNull= empty
        maxused = -1;
    }

    public DGSConstruction top(){
        System.out.println("ConstHistory.top");
        if (p == -1) return null; // EMPTY
        else return storage[p];
    }

    public DGSConstruction pop(){
System.out.println("ConstHistory.pop");
       if (p == -1) return null; // EMPTY
        DGSConstruction ss = top();
        if (p == 0) p = max - 1; // zum vorhergehenden Eintrag
        else p--;
        return ss;
    }
    public DGSConstruction forth(){
        System.out.println("ConstHistory.forth");
        if (p == -1) return null; // EMPTY
        if (p == max - 1) p = 0;
        else p++;
        if (p > maxused) p = maxused;
        if(storage[p]==null) return null; // LEER
        else return storage[p];
    }

    /**
     * After slot 9 it wraps to 0 and overwrites the oldest construction.
     */
    public void push(DGSConstruction  ss){
        if (p == -1||p == max - 1) p = 0; // zyklisch
        else p++;
        storage[p] = ss;
        if (p > maxused) maxused = p;
    }
    /**
     * Replaces the current entry; only on an empty history does it move p and maxused, to slot 0,
     * which it writes.
     */
    public void set(DGSConstruction  ss){
        if (p == -1) p=0;
        storage[p] = ss;
        if (p > maxused) maxused = p;
    }
    /**
     * ist leer?
     */
    public boolean empty() {
        return(p == -1);
    }


}
