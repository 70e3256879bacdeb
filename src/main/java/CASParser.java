/*
 * Turns an input string into a flat token list for CAS.fromString: numbers become Double, words
 * become String and other single symbols become Character. The constructor sets up the tokenizer,
 * and parse reads it once through to the end.
 */
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.LinkedList;

/**
 * Tokenizer for CAS input strings.
 */
public class CASParser {
    StringReader sr;
    StreamTokenizer st;

  public CASParser(String s) {
    sr=new StringReader(s);
    st=new StreamTokenizer(sr);
    st.parseNumbers();
    // Each of these characters becomes its own one-character token. Because '-' is ordinary, it
    // cannot start a number, so "-3" gives '-' then 3. Because '/' is ordinary, it no longer
    // starts a comment.
    st.ordinaryChar('+');
    st.ordinaryChar('-');
    st.ordinaryChar('*');
    st.ordinaryChar('/');
    st.ordinaryChar('<');
    st.ordinaryChar('>');
    st.ordinaryChar('=');
    st.ordinaryChar('^');
    st.ordinaryChar('[');
    st.ordinaryChar(']');
    st.ordinaryChar('(');
    st.ordinaryChar(')');
    st.ordinaryChar(',');
  }

  public LinkedList parse(){
    LinkedList l=new LinkedList();
    try{
      int token=StreamTokenizer.TT_EOL;
      while(StreamTokenizer.TT_EOF!=(token=st.nextToken())){
          if(token==StreamTokenizer.TT_NUMBER) l.add(new Double(st.nval));
          if(token==StreamTokenizer.TT_WORD)   l.add(st.sval);
          // "+","-" ...
          if(token>16&&token<128)  {
              // Character codes 17 to 127 are kept as Character, so '+' (43) lands here. The word
              // and number types are negative and never reach this branch.
              l.add(new Character((char)token));
          }
      }
    } catch(IOException e){
        System.out.println("parse:"+e);
    }
    return l;
  }

  public static void main(String[] args) {
    System.out.println("PARSER");
    for(int  i=0; i<args.length; i++){
        System.out.println("Argument "+i+" = "+args[i]);
        CASParser tp=new CASParser(args[i]);
        LinkedList l=tp.parse();
        for(int k=0; k<l.size();k++)
          System.out.println(""+l.get(k)+"|");
        CAS a=CAS.fromString(args[i]);
        System.out.println("Back from CAS:"+a);
        System.out.println("  ");
  }
  }
}
