/*
 * Decorates an enumerated strategy state so that its text output and code markers report which
 * successors are reachable through one described transition. Both midString and getCodeMarkers
 * test each successor by conjoining this state's BDD, the successor's BDD in primed (next-state)
 * variables and the transition BDD from desc. midString prints after the wrapped state's own text;
 * getCodeMarkers adds to the wrapped state's markers.
 */
package net.briletix.core.strategy.enumerate;

import edu.wis.jtlv.env.Env;

import java.io.PrintStream;
import java.util.Vector;

import net.briletix.core.AbstractRankInfo;
import net.briletix.core.parser.CodeMarker;
import net.briletix.core.parser.ParsingCodeLocator;
import net.briletix.core.strategy.EnumStateI;
import net.briletix.core.strategy.EnumStrategyI;
import com.github.javabdd.BDD;

/**
 * This class decorates a explicit (or textual) presentation of a state in a game by adding information from text
 * description that can be attached. This version can let the decorator hold the specific transition that is being labeled.
 */
public class TextStateTransDecorator extends SimpleTextStateDecorator
{
    /**
     * Supplies the transition BDD, the source file name and the optional description text.
     */
    private ParsingCodeLocator desc;
    private boolean show_description;

    public TextStateTransDecorator(EnumStrategyI holder, int id, boolean ini, BDD state, AbstractRankInfo rank, ParsingCodeLocator desc,boolean show_description)
    {
        super(holder, id, ini, state, rank);
        this.desc = desc;
        this.show_description = show_description;
    }

    public TextStateTransDecorator(EnumStateI to_wrap, ParsingCodeLocator desc,boolean show_description)
    {
        super(to_wrap);
        this.desc = desc;
        this.show_description = show_description;
    }

    public TextStateTransDecorator(ParsingCodeLocator desc,boolean show_description)
    {
        this.desc = desc;
        this.show_description = show_description;
    }

    @Override
    public boolean equals(Object other)
    {
        if ( !(other instanceof TextStateTransDecorator) )
            return false;

        // Equality depends only on the wrapped states; desc and show_description are not compared.
        return this.inst.equals(((TextStateTransDecorator) other).inst);
    }

    /**
     * @param out to print description to.
     */
    @Override
    public void midString(PrintStream out)
    {
        inst.midString(out);

        Vector<EnumStateI> succs = getSuccessors();
        boolean relevant = false;
        Vector<Integer> rel_succ = new Vector<Integer>();

        for (int i = 0; i < succs.size(); i++)
        {
            EnumStateI su = succs.get(i);
            // Non-zero means some step from this state to su satisfies desc's transition. For
            // example, successors 3, 5 and 7 with only 3 and 7 matching print "enabled successors:
            // 3, 7".
            boolean rel = !this.getData().and(Env.prime(su.getData())).and(desc.get_BDD()).isZero();
            if (rel)
                rel_succ.add(su.getStateId());
            relevant |= rel;
        }
        // Nothing is printed when no successor matches, including when there are no successors.
        if (!relevant)
            return;

        out.print("\t" + desc.getSrcFile() + " enabled successors: ");
        for (int j = 0; j < rel_succ.size(); j++)
        {
            out.print(rel_succ.get(j));
            if ( j < rel_succ.size() - 1 )
                out.print(", ");
        }
        out.println();

        if (!show_description)
            return;

        // The description line needs both the flag and a description in desc.
        if (!desc.hasDescription() || !show_description)
            return;

        out.print("\t+ ");
        out.println("with the TRANS section: " + desc.get_description());
    }
    @Override
    public Vector<CodeMarker> getCodeMarkers(){
        Vector<CodeMarker> res = inst.getCodeMarkers();
        // Markers depend on desc having a description, not on show_description.
        if (desc.hasDescription()) {
            Vector<EnumStateI> succs = getSuccessors();
            boolean relevant = false;
            Vector<Integer> rel_succ = new Vector<Integer>();

            for (int i = 0; i < succs.size(); i++) {
                EnumStateI su = succs.get(i);
                boolean rel = !this.getData().and(Env.prime(su.getData())).and(desc.get_BDD()).isZero();
                if (rel)
                    rel_succ.add(su.getStateId());
                relevant |= rel;
            }
            if (relevant) {
                // For state 4 with matching successors 3 and 7, the message is "from state 4 to:
                // 3, 7".
                String msg = "from state " + getStateId() + " to: ";
                for (int j = 0; j < rel_succ.size(); j++) {
                    msg += rel_succ.get(j);
                    msg += j < rel_succ.size() - 1 ? ", " : "";
                }
                res.add(new CodeMarker(msg,true,desc));
            }
        }
        return res;
    }
}
