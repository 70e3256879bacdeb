import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/** Texte der Oberflaeche aus einer Sprachdatei (UTF-8, je Zeile key=text) */
public class Msg {
	private static HashMap<String,String> texts=new HashMap<String,String>();

	/** Only the first '=' splits, so texts may contain '='; lines without one are skipped. */
	public static boolean init(String file){
		HashMap<String,String> t=new HashMap<String,String>();
		try {
			BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
			String ln;
			while ((ln=in.readLine())!=null) {
				int i=ln.indexOf('=');
				if (i>0) t.put(ln.substring(0,i),ln.substring(i+1));
			}
			in.close();
		} catch (Exception e) { return false;}
		texts=t;
		return true;
	}

	public static String get(String key){
		String s=texts.get(key);
		return s==null ? key : s;
	}
}
