// Shared by the intro and edge passes.
varying vec2 v_uv;

// The aurora's colour along its length: teal into violet.
vec3 auroraColor(float t) {
    return mix(vec3(0.12, 0.62, 0.50), vec3(0.52, 0.34, 0.86), clamp(t, 0.0, 1.0));
}

// A soft curtain of light around height y0 that waves along x.
float curtain(vec2 p, float y0, float phase, float width) {
    float y = y0 + 0.08 * sin(p.x * 5.0 + phase) + 0.05 * sin(p.x * 11.0 - phase * 1.7);
    float d = p.y - y;
    return exp(-d * d / (width * width)) * smoothstep(-0.2, 0.3, d + 0.2);
}
