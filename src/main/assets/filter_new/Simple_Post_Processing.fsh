precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float intensity_4; // ## 0.0, 1.0, 0.7
uniform float intensity_5; // ## 0.0, 1.0, 0.0
uniform float steps_var_1; // ## 2.0, 64.0, 30.0
uniform float depth_var; // ## 0.0, 0.05, 0.015
uniform float colorR; // ## 0.0, 1.0, 0.8
uniform float colorG; // ## 0.0, 1.0, 0.7
uniform float colorB; // ## 0.0, 1.0, 0.78
uniform float rotation_var_1; // ## 0.0, 6.2832, 1.8

// posterise into steps_var_1 levels, tint by colorRGB, emboss depth_var along rotation_var_1
void main() {
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec2 dir = vec2(cos(rotation_var_1), sin(rotation_var_1)) * depth_var;
    vec3 emboss = texture2D(inputImageTexture, uv - dir).rgb - texture2D(inputImageTexture, uv + dir).rgb;
    float steps = max(steps_var_1, 2.0);
    vec3 result = floor(color.rgb * steps + 0.5) / steps;
    result = mix(result, result * vec3(colorR, colorG, colorB), intensity_4);
    result += dot(emboss, vec3(0.333)) * intensity_5;
    gl_FragColor = vec4(result, color.a);
}
