import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 *   TreeMap mit zlt. bisher maximal max Historiy
 */
public class CoHistory {
    /**
     * Ring of 25 coordinate snapshots; once full, each push overwrites the oldest slot.
     */
    private TreeMap[] storage;
    private int max=25;
    private int p;  // p zeigt auf letzten gueltigen Eintrag
    /**
     * Highest slot ever written.
     */
    private int maxused;
    private int last; // zuletzt geschriebener Eintrag; forth geht nicht darueber hinaus

    public CoHistory() {
        // default: 25
        this.storage = new TreeMap[max];
        for (int i = 0; i < max; i++) {
            storage[i] = null;
        }
        p = -1 ; // markNull= empty
        maxused = -1;
    }

    public TreeMap<String,double[]> top(){
       if (p == -1) return null; // EMPTY
        else return storage[p];
    }

    /**
     * Returns the current entry and steps p back, wrapping from 0 to max-1; an empty slot gives
     * null and p stays. p never returns to -1, so empty stays false after the first push.
     */
    public TreeMap<String,double[]> pop(){
       if (p == -1 || storage[p] == null) return null; // EMPTY
        TreeMap<String,double[]> ss = top();
        if (p == 0) p = max - 1; // zum vorhergehenden Eintrag
        else p--;
        return ss;
    }
    /**
     * Steps p forward and returns the entry after it, the state that the last pop left. Example:
     * pushes filled slots 0 to 2 and two pops left p at 0; forth then gives 2 and then null.
     */
    public TreeMap<String,double[]> forth(){
        if (p == -1 || (p + 1) % max == last) return null; // EMPTY
        if (p == max - 1) p = 0;
        else p++;
        return storage[(p + 1) % max];
    }

    /** Ob p auf dem zuletzt geschriebenen Eintrag steht. */
    public boolean isNewest(){
        return p != -1 && p == last;
    }

    /**
     * Writes the slot after p; later slots are not cleared.
     */
    public void push(TreeMap<String,double[]> ss){
        if (p == -1||p == max - 1) p = 0; // zyklisch
        else p++;
        storage[p] = ss;
        last = p;
        if (p > maxused) maxused = p;
    }


    public void pushFromConstruction(DGSConstruction c){
         TreeMap<String,double[]> ch=new TreeMap<String,double[]>();
         Iterator it=c.getObjs().values().iterator();
         while(it.hasNext()){
             GeoObj gi=(GeoObj)it.next();
             // Cloned so later moves of the object leave the snapshot unchanged; objects sharing a
             // name keep only the last coordinates.
             ch.put(gi.name,gi.getCoords().clone());
         }

        push(ch);

    }

    /**
     * ist leer?
     */
    public boolean empty() {
        return(p == -1);
    }

    public void print() {
        System.out.println("\nHistory-Print:");
        for (int i = 0; i < max; i++) {
            if (storage[i] == null)
                System.out.println("storage[" + i + "]=null");
            else {
                String ss = "";
                TreeMap<String,double[]> t=storage[i];
                Set sk=t.keySet();
                Iterator it=sk.iterator();
                while(it.hasNext()){
                  String key=(String)it.next();
                  double[] coords=t.get(key);
                  ss+=(", "+key+"="+Utils.strArray(coords));
                }
                System.out.println("storage[" + i + "]=" + ss);
            }
        }
    }
}
