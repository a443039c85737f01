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
            double[] result = sum();
            if (pos != text.length())
                throw new IllegalArgumentException("unexpected '" + text.substring(pos) + "'");
            value = (result[1] != 0) ? new SimDspValue(target, result[0])
                    : new SimDspValue(target, IDspValue.Type.LONG_LONG, (long) result[0]);
        }
        catch (RuntimeException e)
        {
            errorMessage = "Cannot evaluate [" + expression + "]: " + e.getMessage();
        }
    }

    // Each result is {value, isReal}; integer arithmetic stays exact below 2^53.
    private double[] sum()
    {
        double[] left = product();
        while (peek('+') || peek('-'))
        {
            char op = text.charAt(pos++);
            double[] right = product();
            left = new double[] { op == '+' ? left[0] + right[0] : left[0] - right[0], Math.max(left[1], right[1]) };
        }
        return left;
    }

    private double[] product()
    {
        double[] left = unary();
        while (peek('*') || peek('/'))
        {
            char op = text.charAt(pos++);
            double[] right = unary();
            boolean real = left[1] != 0 || right[1] != 0;
            if (op == '/' && right[0] == 0 && !real)
                throw new IllegalArgumentException("division by zero");
            double result = (op == '*') ? left[0] * right[0]
                    : real ? left[0] / right[0] : (double) ((long) left[0] / (long) right[0]);
            left = new double[] { result, real ? 1 : 0 };
        }
        return left;
    }

    private double[] unary()
    {
        if (peek('-'))
        {
            pos++;
            double[] operand = unary();
            return new double[] { -operand[0], operand[1] };
        }
        if (peek('('))
        {
            pos++;
            double[] inner = sum();
            if (!peek(')'))
                throw new IllegalArgumentException("missing ')'");
            pos++;
            return inner;
        }
        return operand();
    }

    private double[] operand()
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
                return new double[] { Long.parseUnsignedLong(token.substring(2), 16), 0 };
            if (token.matches("[0-9]+"))
                return new double[] { Long.parseLong(token), 0 };
            if (token.matches("[0-9]*\\.?[0-9]*[dD]?") && token.matches(".*[0-9].*"))
                return new double[] { Double.parseDouble(token.replaceAll("[dD]$", "")), 1 };
            throw new IllegalArgumentException("invalid number " + token);
        }
        Long adrs = target.symbols.get(token);
        if (adrs == null)
            throw new IllegalArgumentException("identifier not found: " + token);
        return new double[] { adrs, 0 };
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
