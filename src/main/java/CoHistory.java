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
     * Highest slot ever written; forth never moves past it.
     */
    private int maxused;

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
     * Returns the current entry and steps p back, wrapping from 0 to max-1, where the slot may
     * still be null. p never returns to -1, so empty stays false after the first push.
     */
    public TreeMap<String,double[]> pop(){
       if (p == -1) return null; // EMPTY
        TreeMap<String,double[]> ss = top();
        if (p == 0) p = max - 1; // zum vorhergehenden Eintrag
        else p--;
        return ss;
    }
    public TreeMap<String,double[]> forth(){
        if (p == -1) return null; // EMPTY
        if (p == max - 1) p = 0;
        else p++;
        // Example: pushes filled slots 0 to 2 and two pops left p at 0; forth then gives 1, then
        // 2, then stays at 2.
        if (p > maxused) p = maxused;
        if(storage[p]==null) return null; // LEER
        else return storage[p];
    }

    /**
     * Writes the slot after p; later slots are not cleared.
     */
    public void push(TreeMap<String,double[]> ss){
        if (p == -1||p == max - 1) p = 0; // zyklisch
        else p++;
        storage[p] = ss;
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
                  double[] coords=(double[])t.get(key);
                  ss+=(", "+key+"="+Utils.strArray(coords));
                }
                System.out.println("storage[" + i + "]=" + ss);
            }
        }
    }
}
