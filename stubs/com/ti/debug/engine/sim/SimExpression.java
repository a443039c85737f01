/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine.sim;

import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;

/**
 * Evaluates an expression on the simulated target: numbers (decimal, 0x hex, and reals with a
 * point or a d suffix), symbol names (their addresses), unary minus, + - * / and parentheses.
 * Anything else gives an error message and no value.
 */
class SimExpression implements IExpressionEvaluationData
{
    private final SimTarget target;
    private final String expression;
    private String text;
    private int pos;
    private String errorMessage = "";
    private IDspValue value;
    private boolean disposed;

    SimExpression(SimTarget target, String expression)
    {
        this.target = target;
        this.expression = expression;
        this.text = expression.trim();
        try
        {
            Num result = sum();
            if (pos != text.length())
                throw new IllegalArgumentException("unexpected '" + text.substring(pos) + "'");
            value = result.isReal ? new SimDspValue(target, result.real)
                    : new SimDspValue(target, IDspValue.Type.LONG_LONG, result.whole);
        }
        catch (RuntimeException e)
        {
            errorMessage = "Cannot evaluate [" + expression + "]: " + e.getMessage();
        }
    }

    /** A value: a whole number is kept as a long, a real as a double. */
    private static class Num
    {
        final long whole;
        final double real;
        final boolean isReal;

        Num(long whole) { this.whole = whole; this.real = whole; this.isReal = false; }
        Num(double real) { this.whole = (long) real; this.real = real; this.isReal = true; }
    }

    private Num sum()
    {
        Num left = product();
        while (peek('+') || peek('-'))
        {
            boolean add = text.charAt(pos++) == '+';
            Num right = product();
            left = (left.isReal || right.isReal) ? new Num(add ? left.real + right.real : left.real - right.real)
                    : new Num(add ? left.whole + right.whole : left.whole - right.whole);
        }
        return left;
    }

    private Num product()
    {
        Num left = unary();
        while (peek('*') || peek('/'))
        {
            boolean multiply = text.charAt(pos++) == '*';
            Num right = unary();
            if (left.isReal || right.isReal)
                left = new Num(multiply ? left.real * right.real : left.real / right.real);
            else if (!multiply && right.whole == 0)
                throw new IllegalArgumentException("division by zero");
            else
                left = new Num(multiply ? left.whole * right.whole : left.whole / right.whole);
        }
        return left;
    }

    private Num unary()
    {
        if (peek('-'))
        {
            pos++;
            Num operand = unary();
            return operand.isReal ? new Num(-operand.real) : new Num(-operand.whole);
        }
        if (peek('('))
        {
            pos++;
            Num inner = sum();
            if (!peek(')'))
                throw new IllegalArgumentException("missing ')'");
            pos++;
            return inner;
        }
        return operand();
    }

    private Num operand()
    {
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '.'))
            pos++;
        String token = text.substring(start, pos);
        if (token.isEmpty())
            throw new IllegalArgumentException(pos < text.length() ? "unexpected '" + text.charAt(pos) + "'" : "operand missing");
        if (Character.isDigit(token.charAt(0)) || token.charAt(0) == '.')
        {
            if (token.startsWith("0x") || token.startsWith("0X"))
                return new Num(Long.parseUnsignedLong(token.substring(2), 16));
            if (token.matches("[0-9]+"))
                return new Num(Long.parseLong(token));
            if (token.matches("[0-9]*\\.?[0-9]*[dD]?") && token.matches(".*[0-9].*"))
                return new Num(Double.parseDouble(token.replaceAll("[dD]$", "")));
            throw new IllegalArgumentException("invalid number " + token);
        }
        Long adrs = target.symbols.get(token);
        if (adrs == null)
            throw new IllegalArgumentException("identifier not found: " + token);
        return new Num(adrs);
    }

    private boolean peek(char c)
    {
        while (pos < text.length() && text.charAt(pos) == ' ')
            pos++;
        return pos < text.length() && text.charAt(pos) == c;
    }

    public String getExpression() { return expression; }
    public String getErrorMessage() { return errorMessage; }
    public IDspValue getTargetData() { return value; }
    public void dispose() { disposed = true; }
    public boolean isDisposed() { return disposed; }
}
