import java.util.LinkedList;
import java.util.Stack;

/**
 * Con = Const = Number or Variable
 * Term = Con | Term (+|*) Term | Term^Term
 * Equ = Term (<,>,>=,<=) Term
 * Relation = set of [(Equ,Equ),(+|*)] -> sol Points
 * Function = {Efs,nonConRel}
 * where no explicit Constants can be involved!
 * Ef = Con | DerivedVar after specifying one (set U/V)
 * Ef(U/V) = Ef(U\U0/V\V0)+DeltaEf(U0/V0)
 * where DeltaEf(U0/V0) is free variable
 * which
 * subject to nonConRel
 */
public class CAS {
    /**
     * Selects which of head, args, ival, dval and sval carry meaning; the others keep their
     * default values.
     */
    int type;  // specifies what meaning the following fields have:
    public static final int NULL = -1;
    public static final int INT = 0;
    public static final int DOUBLE = 2;
    public static final int VAR = 3;
    public static final int SUM = 4;
    public static final int PROD = 5;
    public static final int POT = 8;
    public static final int EQ = 9;
    public static final int INEQ = 10;
    public static final int FUNC = 11;
    public static final int LIST = 12;
    public static final int OPERATOR = 13;

    CAS head;          // when type==FUNC  pointer to function head
    /**
     * For SUM and PROD, args may hold more than two terms; for POT it holds the base, then the
     * exponent.
     */
    LinkedList<CAS> args;// when type==FUNC   or type==SUM/PROD/POT
    int ival;          // Wenn type==INT Integer Value
    double dval;       // " type==DOUBLE
    String sval;       // " type==VAR  Variable  or type==OPERATOR then e.g. "+"




    /**
     * markNull constructor
     */
    public CAS() {
        type=NULL;
        head=null;
        args=null;
    }


    /**
     *
     * @param i int Explicit Value
     */
    public CAS(int i) {
        type=INT;
        ival=i;
        head=null;
        args=null;
    }
    /**
     *
     * @param d double constant
     */
    public CAS(double d) {
        type=DOUBLE;
        dval=d;
        head=null;
        args=null;
    }
    /**
     * @param var variable
     */
    public CAS(String var) {
        type=VAR;
        sval=var;
        head=null;
        args=null;
    }
    /**
     * Function Constructor for one argument e.g sin
     * @param fhead CAS
     * @param lcas CAS
     */
    public CAS(CAS fhead, CAS lcas) {
        type=FUNC;
        head=fhead;
        args=new LinkedList<CAS>();
        args.add(lcas);
    }
    /**
     * Function constructor for 2-argument function
     * @param fhead CAS
     * @param lcas CAS
     * @param lcas1 CAS
     */
    public CAS(CAS fhead,CAS lcas, CAS lcas1) {
        type=FUNC;
        head=fhead;
        args=new LinkedList<CAS>();
        args.add(lcas);
        args.add(lcas1);
    }
    /**
     * The list is stored as given, not copied, so later changes to ll show up in this node.
     */
    public CAS(CAS fhead,LinkedList<CAS> ll) {
        // here also longer than  2 args possible
        type=FUNC;
        head=fhead;
        args=ll;
    }

    public static CAS makeOperator(String s){
        CAS cas=new CAS();
        cas.sval=s;
        cas.type=OPERATOR;
        return cas;
    }


    /**
     * Reuses the two-argument FUNC constructor to build the list, then retypes the node; head
     * stays null.
     */
    public static CAS makeSum(CAS lcas, CAS rcas){
        CAS cas=new CAS(null,lcas,rcas);
        cas.type=SUM;
        return cas;
    }
    /**
     * Stores l itself; an empty list prints as "()".
     */
    public static CAS makeSum(LinkedList<CAS> l){
        CAS cas=new CAS();
        cas.type=SUM;
        cas.args=l;
        return cas;
    }


    public static CAS makeProd(CAS lcas, CAS rcas){
        CAS cas=new CAS(null,lcas,rcas);
        cas.type=PROD;
        return cas;
    }
    public static CAS makeProd(LinkedList<CAS> l){
        CAS cas=new CAS();
        cas.type=PROD;
        cas.args=l;
        return cas;
    }
    public static CAS makePot(CAS b,CAS e){
        CAS cas=new CAS(null,b,e);
        cas.type=POT;
        return cas;

    }




    /**
     * Subtraction is encoded as a + (-1)*b, e.g. makeDif(x,3) prints as (x+(-1*3)).
     */
    public static CAS makeDif(CAS lcas, CAS rcas){
        return CAS.makeSum(lcas,
            CAS.makeProd(new CAS(-1),rcas));
    }


    /**
     * Division is encoded as a * b^(-1), e.g. makeQuot(x,2) prints as (x*(2^-1)).
     */
    public static CAS makeQuot(CAS lcas, CAS rcas){
        return CAS.makeProd(lcas,CAS.makePot(rcas,new CAS(-1)));
    }

    /**
     * adds CAS 
     * @param a CAS to be added
     * @return CAS sum
     */
    public CAS add(CAS a){
        // On a SUM the terms are copied into a new list, so this node is left unchanged:
        // (a+b).add(c) gives (a+b+c). Any other node is wrapped instead, so a.add(c) gives (a+c).
        if(type==SUM){
          LinkedList sumL;
          if(args==null) sumL=new LinkedList<CAS>();
          else sumL=new LinkedList<CAS>(args);
          CAS sum=new CAS();
          sumL.add(a);
          sum.type=SUM;
          sum.args=sumL;
          return sum;
        }else{
            return CAS.makeSum(this,a);
        }
    }

    /**
     * The right operand comes first, matching the order in which operands come off the stack in
     * fromTL. Any other symbol prints a message and yields a NULL node.
     */
    public static CAS makefromOp(String op, CAS rhs, CAS lhs){
            if(op.equals("+")) return CAS.makeSum(lhs,rhs);
            if(op.equals("-")) return CAS.makeDif(lhs,rhs);
            if(op.equals("*")) return CAS.makeProd(lhs,rhs);
            if(op.equals("/")) return CAS.makeQuot(lhs,rhs);
            if(op.equals("^")) return CAS.makePot(lhs,rhs);
            System.out.println("makefromOp: Unbekannt");
            return new CAS();
    }

    /**
     * Parentheses are OPERATOR tokens but not binary, so they return false.
     */
    public boolean isBinaryOp() {
      if(type!=OPERATOR) return false;
      return (sval.equals("+")||sval.equals("-")
        ||sval.equals("*")||sval.equals("/")
        ||sval.equals("^")
        ||sval.equals("<")||sval.equals("=")||sval.equals(">")||sval.equals(">=")||sval.equals("<=")
        );
    }

    /**
     * Higher binds tighter: relations 5, then + and - 10, then * and / 12, then ^ 14; non-binary
     * tokens get 0.
     */
    public int getPrec() {
          if(!isBinaryOp())
          return 0;
          else{
              if(sval.equals("+")||sval.equals("-")) return 10;
              else if(sval.equals("*")||sval.equals("/")) return 12;
              else if(sval.equals("^")) return 14;

              else if(sval.equals("=")||sval.equals("<")||sval.equals("<=")||sval.equals(">")||sval.equals(">=")) return 5;
              else return -1;
          }
   }



    /**
     * Sums, products and powers are always wrapped in parentheses so nesting stays visible;
     * operators print as &op&.
     */
    public String toString(){
        if(type==NULL) return "NULL";
        else if(type==INT)return ""+ival;
        else if(type==DOUBLE)return ""+dval;
        else if(type==VAR) return ""+sval;
        else if(type==OPERATOR) return "&"+sval+"&";
        else if(type==FUNC){
            String ss=  ""+head+"(";
            for(int i=  0; i<args.size(); i++) {
                ss+= args.get(i);
                if(i<args.size()-1) ss+=", ";
            }
            return ss+")";
        }
        else if(type==SUM) {  String ss="(";
            for(int i = 0; i<args.size(); i++){
              ss+=args.get(i);
              if(i<args.size()-1)ss+="+";
            }
        return ss+")";
        }
        else if(type==PROD) {  String ss="(";
            for(int i = 0; i<args.size(); i++){
              ss+=args.get(i);
              if(i<args.size()-1)ss+="*";
            }
        return ss+")";
        }

        else if(type==POT) {  String ss="(";
            for(int i = 0; i<args.size(); i++){
              ss+=args.get(i);
              if(i<args.size()-1)ss+="^";
            }
        return ss+")";
        }
        return "UNKOWN TYPE!!!";
    }





    /**
     * Turns tokenizer output into CAS tokens, then builds the tree with fromTL.
     */
    public static CAS fromString(String s){
     LinkedList tokl=(new CASParser(s)).parse();
     LinkedList<CAS> artokl=new LinkedList<CAS>();
     // jetzt in eigene Liste umspeichern
     for(int i=0; i<tokl.size(); i++) {
           if(tokl.get(i) instanceof Double){  double d=((Double)tokl.get(i)).doubleValue();
            // Whole-valued numbers become INT: 3.0 gives INT 3, while 2.5 stays DOUBLE. Values
            // outside the int range saturate in the cast, leave a nonzero difference and stay
            // DOUBLE.
            if(d-(int)d==0) artokl.add(new CAS((int)d));
            else artokl.add(new CAS(d));
        }
            else if(tokl.get(i) instanceof String) artokl.add(new CAS(((String)tokl.get(i))));
            else if(tokl.get(i) instanceof Character) {
                char ctok= ((Character)tokl.get(i)).charValue();
                String dcc=""+ctok;
                // look ahead for two-character operators such as "<="
                if(i<tokl.size()-1) {
                    if(tokl.get(i+1) instanceof  Character)
                    dcc+=((Character)tokl.get(i+1)).charValue();
                }

                if(ctok=='(') {  artokl.add(makeOperator("(")); continue;}
                else if(ctok==')'){ artokl.add(makeOperator(")")); continue;}
                else if(ctok=='+'){ artokl.add(makeOperator("+")); continue;}
                else if(ctok=='-'){ artokl.add(makeOperator("-")); continue;}
                else if(ctok=='*') { artokl.add(makeOperator("*")); continue;}
                else if(ctok=='/') { artokl.add(makeOperator("/")); continue;}
                else if(ctok=='^'){ artokl.add(makeOperator("^")); continue;}
                else if(ctok=='=') { artokl.add(makeOperator("=")); continue;}
                else if(ctok=='<'){ if(dcc.equals("<=")) { artokl.add(makeOperator("<=")); i++; } else artokl.add(makeOperator("<")); continue;}
                else if(ctok=='>'){ if(dcc.equals(">=")) { artokl.add(makeOperator(">=")); i++; } else artokl.add(makeOperator(">")); continue;}
                else {
                    // Other characters from the tokenizer, such as ',' '[' and ']', are reported
                    // and dropped.
                    System.out.println("Unbekanntes Char-Token ignoriert:"+ctok);
                    System.out.println("Unbekanntes Token ignoriert:"+tokl.get(i));
                }
            }

            else{
              System.out.println("Unbekanntes Token ignoriert:"+tokl.get(i));
            }
          } // tokl Loop
          // jetzt steht in artokl nur CAS-Token drin
          return fromTL(artokl);
    }




  /**
   * Operator-precedence parse over a flat token list: operands go on opnds, binary operators on
   * ops.
   */
  public static CAS fromTL(LinkedList<CAS> araktoks){
    System.out.println("Entering fromTL n="+araktoks.size());

    Stack<CAS> ops=new Stack<CAS>();
    Stack<CAS> opnds=new Stack<CAS>();
    for(int i=0; i<araktoks.size(); i++)
       {
           CAS token=araktoks.get(i);
           if(token.type==CAS.INT||token.type==CAS.DOUBLE||token.type==CAS.VAR) {
               opnds.push(token);
               System.out.println("pushed arg:"+token);
           }
           // unary minus (first token or after an operator other than ')'): -x becomes (-1*x),
           // pushed without reducing like any prefix operator
           else if(token.type==CAS.OPERATOR&&token.sval.equals("-")&&(i==0||araktoks.get(i-1).type==CAS.OPERATOR&&!araktoks.get(i-1).sval.equals(")"))){
               opnds.push(new CAS(-1)); ops.push(makeOperator("*"));
           }
           // '(' has precedence 0, so no reduction passes it
           else if(token.type==CAS.OPERATOR&&token.sval.equals("(")) ops.push(token);
           else if(token.type==CAS.OPERATOR&&token.sval.equals(")")){
               while(!ops.peek().sval.equals("(")) opnds.push(CAS.makefromOp(ops.pop().sval, opnds.pop(), opnds.pop()));
               ops.pop();
           }
           else if(token.type==CAS.OPERATOR&&token.isBinaryOp()){
               System.out.println("Binary Op:"+token);
               if(ops.size()>0){
                   // Equal precedence reduces first, so operators of one level group left: a-b-c
                   // gives (a-b)-c and a^b^c gives (a^b)^c. Pending operators are reduced while
                   // they bind at least as tightly as the incoming one.
                   while(ops.size()>0&&token.getPrec()<=ops.peek().getPrec()){
                       // berechnen
                       System.out.println("Berechnen!");
                       // Java evaluates arguments left to right, so the first pop is the right
                       // operand, which is the order makefromOp expects.
                       CAS newopnd=CAS.makefromOp(ops.pop().sval, opnds.pop(), opnds.pop());
                       opnds.push(newopnd);
                       System.out.println("pushed new arg:"+newopnd);

                   }
                   ops.push(token);
                   System.out.println("Pushed op:"+token);
               }
               else {ops.push(token);   System.out.println("Pushed op:"+token);
               }

           }

       }
       // Remaining operators are applied from the top down. Example a+b*c: ops [+,*] and opnds
       // [a,b,c] give b*c first, then a+(b*c).
       while(ops.size()>0 && opnds.size()>=2){
           CAS op=ops.pop();
           CAS rhs=opnds.pop();
           CAS lhs=opnds.pop();
           opnds.push(CAS.makefromOp(op.sval,rhs,lhs));
       }
       // With no operands, for example on empty input, this pop throws EmptyStackException.
       return opnds.pop();
  }

}
